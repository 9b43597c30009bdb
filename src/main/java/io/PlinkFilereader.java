package io;

import datastructures.Individual;
import datastructures.IndividualInfo;
import datastructures.PhenotypeInfo;
import datastructures.SNPInfo;
import datastructures.UserParameters;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import preprocessing.WindowingSystem;

/**
 * @desc	This class handles reading input files.
 * 			At the moment, this class supports just PLINK formatted files. This class takes a raw filename and a Plink
 * 			map file which has each of the marker names.
 */
public class PlinkFilereader {

    /**
     * Max number of individuals cached at a given time
     */
    public static final int MAX_INDIVIDUALS = 5000;

    /**
     * Number of SNPs * Number of Individuals
     */
    public static final int MAX_GENOTYPES = 2000000;

    /**
     * This method returns an array containing each individual with their family membership, phenotype, and
     * genotype information for each SNP.
     *
     * @param rawFile Filename for the raw PLINK format
     */
    public Individual[] readRawFile(String rawFile) throws IOException {
        System.out.println("Reading RAW file: " + rawFile);

        BufferedReader reader = new BufferedReader(new FileReader(rawFile));
        // The first line is a header and is discarded.
        reader.readLine(); // throw out header
        StringTokenizer rawTokenizer;
        String text = null;
        Vector<Individual> rawFileContents = new Vector<>();

        while ((text = reader.readLine()) != null) {
            int genotype_count = 0;

            rawTokenizer = new StringTokenizer(text);
            // The first six columns are fixed. A line with fewer tokens makes the tokenizer throw
            // NoSuchElementException.
            String FAM_ID = rawTokenizer.nextToken();
            String IND_ID = rawTokenizer.nextToken();
            String PAT_ID = rawTokenizer.nextToken();
            String MAT_ID = rawTokenizer.nextToken();
            String Sex = rawTokenizer.nextToken();
            String Phenotype = rawTokenizer.nextToken();

            BitSet genotypeBitSet = new BitSet();
            while (rawTokenizer.hasMoreTokens()) {
                // Each SNP takes two bits, 2*i and 2*i+1. "0" and "NA" leave both clear, so a
                // missing call reads the same as AA. "1" sets only the first bit and "2" sets
                // both. For the tokens "2 1", bits 0, 1 and 2 end up set.
                int position = 2 * genotype_count;
                String nextToken = rawTokenizer.nextToken();
                if (nextToken.compareTo("0") == 0) {    // AA
                    genotypeBitSet.clear(position, position + 2);
                } else if (nextToken.compareTo("1") == 0) { // Aa
                    genotypeBitSet.set(position, position + 1);
                    genotypeBitSet.clear(position + 1, position + 2);
                } else if (nextToken.compareTo("2") == 0) { // aa
                    genotypeBitSet.set(position, position + 2);
                } else if (nextToken.compareTo("NA") == 0) { // missing
                    genotypeBitSet.clear(position, position + 2);
                }
                // Every token is counted. An unrecognised token still takes a SNP slot and stays
                // all clear, because a new BitSet starts empty.
                genotype_count++;
            }

            // Add Individual
            rawFileContents.add(new Individual(FAM_ID, IND_ID, PAT_ID, MAT_ID, Sex, Phenotype, genotype_count,
                    genotypeBitSet));
        }
        Individual[] individuals = new Individual[rawFileContents.size()];
        rawFileContents.toArray(individuals);
        reader.close();
        return individuals;
    }

    public Vector<Individual[]> segregateCasesAndControls(Individual[] allIndividuals, String phenoFile,
                                                          boolean permute) throws IOException, PlinkFileException {
        Vector<Individual> cases = new Vector<>();
        Vector<Individual> controls = new Vector<>();

        if (!permute) {
            allIndividuals = resolvePhenotypeStatus(allIndividuals, phenoFile);
        } else {
            // Phenotypes are resolved from the phenotype file first, so the permutation shuffles
            // the final labels.
            allIndividuals = randomizePhenotypeStatus(resolvePhenotypeStatus(allIndividuals, phenoFile));
        }

        for (int indiv = 0; indiv < allIndividuals.length; indiv++) {
            // "2" means case and "1" means control. Any other phenotype is dropped from both
            // groups.
            if (allIndividuals[indiv].getIndividualInfo().getPhenotype().compareTo("2") == 0) {
                cases.add(allIndividuals[indiv]);
            } else if (allIndividuals[indiv].getIndividualInfo().getPhenotype().compareTo("1") == 0) {
                controls.add(allIndividuals[indiv]);
            }
        }
        Individual[] casesArray = new Individual[cases.size()];
        cases.toArray(casesArray);
        Individual[] controlsArray = new Individual[controls.size()];
        controls.toArray(controlsArray);

        // Element 0 holds the cases and element 1 holds the controls.
        Vector<Individual[]> casesAndControls = new Vector<>();
        casesAndControls.add(casesArray);
        casesAndControls.add(controlsArray);
        return casesAndControls;
    }

    public Individual[] randomizePhenotypeStatus(Individual[] allIndividuals) throws PlinkFileException {
        // Count number of cases and controls
        int number_of_cases = 0;
        int number_of_controls = 0;

        for (Individual individual : allIndividuals) {
            if (individual.getIndividualInfo().getPhenotype().compareTo("2") == 0) {
                number_of_cases++;
            } else if (individual.getIndividualInfo().getPhenotype().compareTo("1") == 0) {
                number_of_controls++;
            }
        }

        Random rand = new Random();
        // With 30 cases and 70 controls the cutoff is 0.3. Each labelled individual becomes a case
        // with probability 0.3, so the group sizes match the originals only on average. If nobody
        // is labelled, the NaN cutoff is never reached.
        double cutoff = (double) number_of_cases / (number_of_cases + number_of_controls);
        for (Individual individual : allIndividuals) {
            if (individual.getIndividualInfo().getPhenotype().compareTo("2") != 0
                    && individual.getIndividualInfo().getPhenotype().compareTo("1") != 0) {
                continue; // unknown phenotype: neither case nor control, as in the real analysis
            }
            if (rand.nextDouble() < cutoff) {
                // Phenotypes are overwritten on the objects passed in, not on copies.
                individual.getIndividualInfo().setPhenotype("2");
            } else {
                individual.getIndividualInfo().setPhenotype("1");
            }
        }

        return allIndividuals;
    }

    private Individual[] resolvePhenotypeStatus(Individual[] allIndividuals, String phenoFile)
            throws PlinkFileException {
        /*
         * There are two ways to decipher phenotype status. Either it is explicitly listed in the raw file or it
         * is given in a phenofile. If explicitly listed in the raw file, the phenotype is known at the time of
         * reading the raw file so we do not regather it. If a phenofile is given, we do the following:
         *
         * 1) read the phenofile and confirm that the number of individuals from the file matches those of the
         * rawfile
         * 2) compare individual IDs of both the pheno and raw files in the same order (index 0->N). This
         * requires
         * that the IDs are listed in the same order (as is the convention)
         * 3) set the phenotypes of each individual to what is given in the file
         */
        PhenotypeInfo[] phenotypeMembership = null;

        // No phenotype file given, keep the phenotypes from the raw file
        if (phenoFile.compareTo("") == 0) {
            return allIndividuals;
        }

        // If the phenofile is given, we read its contents
        try {
            phenotypeMembership = this.readPhenofile(phenoFile);
        } catch (IOException e) {
            // A read failure is not fatal. The raw phenotypes stay in effect.
            System.err.println("Trouble reading phenotype file ... continuing with phenotypes provided in " +
                    "raw file.");
            return allIndividuals;
        }

        // Check for same number of individuals
        if (allIndividuals.length != phenotypeMembership.length) {
            throw new PlinkFileException("Phenotype file and Raw file individual IDs don't match");
        }

        for (int count = 0; count < allIndividuals.length; count++) {
            // Rows are matched only by position. A row whose family or individual ID differs keeps
            // its raw phenotype without notice.
            if ((allIndividuals[count].getIndividualInfo().getFAM_ID().compareTo(phenotypeMembership[count]
                    .getFAM_ID()) == 0) &&
                    (allIndividuals[count].getIndividualInfo().getIND_ID().compareTo(phenotypeMembership[count]
                            .getIND_ID()) == 0)) {
                IndividualInfo currentInfo = allIndividuals[count].getIndividualInfo();
                currentInfo.setPhenotype(phenotypeMembership[count].getPhenotype());
                allIndividuals[count].setIndividualInfo(currentInfo);
            }
        }
        return allIndividuals;
    }

    public static BitSet StringArrayToBitSet(String[] genotypeList) throws PlinkFileException {
        String[] alleles; // receive a genotype, but it puts an array of alleles into this var
        int numberOfSNPs; // number of genotypes
        // A null list yields an empty BitSet.
        numberOfSNPs = (genotypeList == null) ? 0 : genotypeList.length;


        BitSet genotypeVector = new BitSet(numberOfSNPs * 2);
        genotypeVector.clear();

        for (int index = 0; index < numberOfSNPs; index++) {
            // A third allele token is ignored. An empty entry throws NoSuchElementException on the
            // first nextToken.
            StringTokenizer genotypeTokenizer = new StringTokenizer(genotypeList[index], " ");
            String first = genotypeTokenizer.nextToken();
            if (genotypeTokenizer.hasMoreTokens()) {
                alleles = new String[]{first, genotypeTokenizer.nextToken()};
            } else {
                alleles = new String[]{first};
            }

            int position = 2 * index;

            int sum;
            if (alleles.length == 1) {
                sum = Integer.parseInt(alleles[0]);
            } else if (alleles.length == 2) {
                // Two alleles coded 1/2 are shifted down by 2. "1 1" gives 0, "1 2" gives 1, "2 2"
                // gives 2 and "0 0" gives -2 for missing. A single token is used as the sum
                // directly.
                sum = (Integer.parseInt(alleles[0]) + Integer.parseInt(alleles[1])) - 2;
            } else {
                throw new PlinkFileException("Bad file format");
            }

            // Sums 0 and -2 leave both bits clear and 1 sets only bit 2*i. Any other value sets
            // both bits, including 2, 3, or -1 from "0 1".
            switch (sum) {
                case -2: // both alleles missing
                case 0:
                    break;
                case 1:
                    genotypeVector.set(position, position + 1);
                    break;
                default:
                    genotypeVector.set(position, position + 2);
            }
        }
        return genotypeVector;
    }

    public SNPInfo[] readMapfile(String mapFile) throws IOException {

        SNPInfo[] mostRecentlyReadMapFile = null;
        Vector<SNPInfo> filecontents = new Vector<>(); //reference to filecontent

        //set up
        System.out.println("Reading MAP file: " + mapFile);
        BufferedReader reader = new BufferedReader(new FileReader(mapFile)); // sets up to read map file
        String text = null; // buffer to hold lines from file

        //read
        while ((text = reader.readLine()) != null) {
            // Columns are chromosome, name, a double and an integer position. There is no header.
            // A line with leading whitespace splits into an empty first field and fails to parse.
            String[] mapLine = text.split("\\s+");
            SNPInfo snp = new SNPInfo(Integer.parseInt(mapLine[0]), mapLine[1], Double.parseDouble(mapLine[2]),
                    Integer.parseInt(mapLine[3]));
            filecontents.add(snp);
        }

        //clean up
        mostRecentlyReadMapFile = new SNPInfo[filecontents.size()];
        filecontents.toArray(mostRecentlyReadMapFile);

        reader.close();

        return mostRecentlyReadMapFile;
    }

    public Map<String, Double> readGeneticMapfile(String cmFile) throws IOException {
        Map<String, Double> filecontents = new HashMap<>();

        //set up
        System.out.println("Reading Genetic Map file: " + cmFile);
        BufferedReader reader = new BufferedReader(new FileReader(cmFile));
        String text = null;

        //read
        while ((text = reader.readLine()) != null) {
            String[] mapLine = text.split("\\s+");
            // The second column is the key and the third is the value. A repeated name keeps its
            // last value.
            filecontents.put(mapLine[1], Double.parseDouble(mapLine[2]));
        }

        reader.close();
        return filecontents;
    }

    public PhenotypeInfo[] readPhenofile(String phenoFile) throws IOException {

        PhenotypeInfo[] mostRecentlyReadPhenoFile = null;
        Vector<PhenotypeInfo> filecontents = new Vector<>(); //reference to filecontent

        //set up
        System.out.println("Reading Phenotype file: " + phenoFile);
        BufferedReader reader = new BufferedReader(new FileReader(phenoFile)); // sets up to read phenotype file
        String text = null; // buffer to hold lines from file

        //read
        while ((text = reader.readLine()) != null) {
            // The columns are family ID, individual ID and phenotype. The rows must be in the raw
            // file's order.
            String[] phenoLine = text.split("\\s+");
            PhenotypeInfo pheno = new PhenotypeInfo(phenoLine[0], phenoLine[1], phenoLine[2]);
            filecontents.add(pheno);
        }

        //clean up
        mostRecentlyReadPhenoFile = new PhenotypeInfo[filecontents.size()];
        filecontents.toArray(mostRecentlyReadPhenoFile);

        reader.close();

        return mostRecentlyReadPhenoFile;
    }

    public String[] readAvoidFile(String snpsToAvoidFile) throws IOException {
        Vector<String> filecontents = new Vector<>();

        //set up
        System.out.println("Reading SNPs to avoid file: " + snpsToAvoidFile + "...");
        BufferedReader reader = new BufferedReader(new FileReader(snpsToAvoidFile));
        String text = null;

        //read
        while ((text = reader.readLine()) != null) {
            String[] avoidSnpLine = text.split("\\s+");
            // Only the first column of each line is kept.
            filecontents.add(avoidSnpLine[0]);
        }

        // return string of snps to avoid
        String[] returnArray = new String[filecontents.size()];
        filecontents.toArray(returnArray);
        reader.close();
        return returnArray;
    }

    public int[][] readSignificanceFile(String significanceFile) throws IOException {
        Vector<int[]> filecontents = new Vector<>();

        //set up
        System.out.println("Reading Significance file: " + significanceFile + "...");
        BufferedReader reader = new BufferedReader(new FileReader(significanceFile));
        String text = null;

        //read
        while ((text = reader.readLine()) != null) {
            String[] required = text.split("\\s+");
            // Rows may differ in length, so the result can be jagged.
            int[] entries = new int[required.length];
            for (int i = 0; i < required.length; i++) {
                entries[i] = Integer.parseInt(required[i]);
            }
            filecontents.add(entries);
        }

        // return 2d array of row entries
        int[][] returnArray = new int[filecontents.size()][];
        for (int entry = 0; entry < filecontents.size(); entry++)
            returnArray[entry] = filecontents.elementAt(entry);

        reader.close();
        return returnArray;
    }

    /**
     * This method reads the frequency file. It initializes the carrier counts and the "whichMaskFor*" variables
     * in the SNPInfo structure.
     *
     * @throws IOException regular IOException
     * @throws PlinkFileException if the FRQ and MAP files are incompatible
     */
    public BitSet[] readFrqFile(UserParameters userparams, WindowingSystem windowMaker, SNPInfo[] snpList) throws
            IOException, PlinkFileException {
        // setup
        String frqFile = userparams.getFrqfilename(); //file name provided at command line
        int freqWindows = userparams.getFreqWindows(); //number of frequency windows provided at command line
        BitSet[] masks = new BitSet[freqWindows]; //new masks to add
        // initialize masks
        for (int i = 0; i < freqWindows; i++) {
            masks[i] = new BitSet(snpList.length * 2);
        }
        //set up readers

        System.out.println("\nReading FRQ file: " + frqFile + "...");
        BufferedReader reader = new BufferedReader(new FileReader(frqFile));

        int count; // count of SNPs read
        String text = null; // used to buffer file lines

        // The header line is skipped. Data row i must describe snpList[i], because only the order
        // links the two files.
        reader.readLine(); // consume header

        //reading loop
        for (count = 0; count < snpList.length && (text = reader.readLine()) != null; count++) {

            // Match regular expression
            Pattern pattern = Pattern.compile("\\s+(.*?)\\s+(.*?)\\s+(.*?)\\s+(.*?)\\s+(.*?)\\s+(.*?)$");
            // Every one of the six fields must be preceded by whitespace, including the first.
            // Group 5, the fifth field, is read as the minor allele frequency.
            Matcher matcher = pattern.matcher(text);

            if (!matcher.matches())
                throw new IOException("Could not parse ped file " + frqFile);

            // MAF
            float maf = Float.parseFloat(matcher.group(5));

            // Expected number of carriers
            int caseDomCarriers = (int) (userparams.getNumber_of_cases() * ((2 * maf * (1 - maf)) + (maf * maf)));
            int caseRecCarriers = (int) (userparams.getNumber_of_cases() * maf * maf);
            // Dominant carriers are n*(2*maf*(1-maf)+maf^2) and recessive carriers are n*maf^2,
            // truncated toward zero. With 1000 cases and maf 0.5 this gives 750 and 250. Here n
            // comes from the user parameters, not from the individuals read.
            snpList[count].setCaseDomCarriers(caseDomCarriers);
            snpList[count].setCaseRecCarriers(caseRecCarriers);

            int controlDomCarriers = (int) (userparams.getNumber_of_controls() *
                    ((2 * maf * (1 - maf)) + (maf * maf)));
            int controlRecCarriers = (int) (userparams.getNumber_of_controls() * maf * maf);
            snpList[count].setControlDomCarriers(controlDomCarriers);
            snpList[count].setControlRecCarriers(controlRecCarriers);

            // Which frequency window?
            int[] domThenRecIndex = windowMaker.whichMask(maf);
            snpList[count].setWhichMaskForDom(domThenRecIndex[0]);
            snpList[count].setWhichMaskForRec(domThenRecIndex[1]);

            // Add snp to corresponding dominance and recessive mask
            // position*2  and position*2+1 are encoding for SNP represented by position
            if (domThenRecIndex[0] != -1) {
                masks[domThenRecIndex[0]].set(2 * count, 2 * count + 1);
            }
            if (domThenRecIndex[1] != -1) {
                masks[domThenRecIndex[1]].set(2 * count + 1, 2 * count + 2);
            }
        }

        // The loop stops after snpList.length rows. Any leftover line, or fewer rows than SNPs,
        // means the two files disagree.
        if(reader.readLine() != null || count != snpList.length) {
        	throw new PlinkFileException("FRQ and MAP files are incompatible");
        }

        //clean up
        reader.close();
        return masks;
    }

    /**
     * This method reads the file specifying the block structure and initializes the blockNos of the SNPs provided
     * in 'snpList'. SNPs lying between listed blocks each get a block of their own.
     *
     * @param blockFile the name of the file containing the block output
     * @param snpList   filled set of SNPs to operate upon
     * @return true if the block file was read, false if it could not be read
     */
    public boolean readBlockFile(String blockFile, SNPInfo[] snpList) throws IOException, PlinkFileException {
        System.out.println("Searching for BLOCK file: " + blockFile + "...");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(blockFile));
            String text = null;
            int blockNo = 0;
            int lastEndIndex = -1;
            while ((text = reader.readLine()) != null) {
                String[] blocklist = text.split("\\s+");
                
                // Only the first and last token of a line are used, converted from 1-based to
                // 0-based. Given the lines "3 4 5" and "8 9", SNPs 0 and 1 get blocks 0 and 1,
                // SNPs 2-4 get block 2, SNPs 5 and 6 get blocks 3 and 4, and SNPs 7-8 get block 5.
                int startIndex = Integer.parseInt(blocklist[0]) - 1;
                int endIndex = Integer.parseInt(blocklist[blocklist.length - 1]) - 1;
                
                // Every SNP between the previous block and this one gets a block number of its
                // own. SNPs after the last listed block are not assigned here.
                for (int filler = lastEndIndex + 1; filler < startIndex; filler++) {
                    snpList[filler].setBlockNo(blockNo);
                    blockNo++;
                }
                for (int i = startIndex; i <= endIndex; i++) {
                    snpList[i].setBlockNo(blockNo);
                }
                lastEndIndex = endIndex;
                blockNo++;
            }
            reader.close();
            return true;
        } catch (IOException e) {
            System.out.println("Could not find compatible block file. Using default initialization.");
        }
        return false;
    }

    /**
     * Alternative method of reading a BED file.
     * The Plink BED Binary file format is space efficient.
     *
     * @param rawFile name of the PLINK .bed file
     */
    public void readBedFile(String rawFile) throws IOException {
        // TODO: Implement BED file support
    }

    /**
     * Parse FAM file.
     *
     * @param rawFile name of the PLINK .fam file
     */
    public void readFamFile(String rawFile) throws IOException {
        //	TODO: Implement FAM file support here
    }


}
