/*
 * Indexes a folder of files with Lucene, then reads an index back into a term-by-document matrix
 * weighted by max-normalized tf times idf. The matrix is factored with Jama's singular value
 * decomposition and truncated to rank k. Uk, the inverse of Sk and Vk are then written as
 * space-separated text files, together with term, document and size listings. Calls must run in
 * the order constructor, setUp, transferToSVDMatrix, performSVD, because each step reads fields
 * the previous one set. performRankK also nulls the full factors after slicing them.
 */
package no.prinetix.engine;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import no.prinetix.engine.analyzer.OMIMAnalyzer;
import no.prinetix.engine.analyzer.StopWords;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.demo.FileDocument;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Bygger en tf*idf term-dokument-matrise fra Lucene-indexen, utfører SVD
 * og skriver de reduserte matrisene til fil
 */
public class Garcia {
	
    private Directory _indexDirectory;			// Katalog for lagring av index
    private Analyzer _analyzer;
    private IndexWriter _indexWriter;				// Skriver for lagring av index
    private IndexReader _indexReader;				// Leser

    private Matrix _X;									// Term-dokument-matrise
    private Matrix _U,_S,_V;							// Matriser	for redusert SVD
    private Matrix _Uk, _Sk, _Vk, _Skinv; 
    private int _numTerms;								// Antall termer
    private int _numDocs;								// Antall dokumenter
    /**
     * Number of singular values kept; it must not exceed the term count or the document count, or
     * the slices in performRankK go out of bounds.
     */
    private int _k = 10; //standardverdi for k
    private ArrayList<String> _documents;
    private static Logger logger = Logger.getLogger("applogger");
    
    /**
     * Konstruktør for Garcia, initierer katalog, analyserer og skriver
     * 
     * @param strIndexDirectory
     * @throws IOException
     */
    public Garcia(String strIndexDirectory) throws IOException{
        // With the create flag true, Lucene starts a new index in this directory and discards
        // existing index files; the IndexWriter's true flag likewise creates a fresh index.
        _indexDirectory = FSDirectory.getDirectory(strIndexDirectory, true );					// Katalog for lagring av index
        _analyzer = new OMIMAnalyzer(StopWords.stopTable);	// Analyserer
        _indexWriter = new IndexWriter(_indexDirectory, _analyzer, true); 						// Skriver til katalog
        _numTerms = 0;
        _numDocs = 0;
    }

    // Tar imot en filkatalog som argument, lagrer dokumentene i tidligere angitt katalog
    public void setUp(String fileDirectory) throws IOException{

        try{
            File collectionFolder = new File(fileDirectory);
            File[] contents = collectionFolder.listFiles();	// Inneholder en liste av filer

            // listFiles returns null when the path is not a readable directory; then nothing is
            // indexed and the writer stays open.
            if (contents != null){

                for (int i=0; i<contents.length; i++){
                    // Each file becomes one Lucene document, added in listing order.
                    _indexWriter.addDocument(FileDocument.Document(contents[i]));
                    System.out.println("Dokument: "+i);
                }
                // Segments are merged before close; the writer is not reopened, so a second setUp
                // on the same instance cannot add documents.
                _indexWriter.optimize();
                _indexWriter.close();
                System.out.println("FERDIG");
            }
        }

        catch (IOException ioe){
            _indexWriter.close();
            throw ioe;
        }


    }

    // Tar initielt inn matrisen X
    public void transferToSVDMatrix() throws Exception{

        // Reads the index in the directory given to the constructor.
        _indexReader = IndexReader.open(_indexDirectory); 								// Leser indexen
        System.out.println("åpnet index");

        TermEnum enumTermer = _indexReader.terms();			// TermEnum inneholder en peker til termene i indexen
        _numDocs = _indexReader.numDocs();							// Setter antallet dokumenter i crpen
        double maxFreq = 0.0;
        
        // First pass only counts terms to size the arrays and the matrix; counting stops at
        // the first term outside the contents field.
        while(enumTermer.next() && enumTermer.term().field() == "contents"){
        	_numTerms++;
        }
            
        int [] arr_ni = new int[_numTerms];
        String [] arr_termer = new String[_numTerms];
    
        // The counting pass used up the first enumeration; a fresh TermEnum sits before the
        // first term, so the next() in the loop below yields row 0 first.
        enumTermer.close();
        enumTermer = _indexReader.terms();									// Nullstiller peker for enumTermer

        // her skriver jeg til fil for debugging

        File termOverviewFile = new File("C:/indexDirectory/luceneIndex/indexInfo/termOverview.txt");

        // Debug listing with one term per line, in matrix row order, so line j names row
        // j.
        BufferedWriter bw = new BufferedWriter(new FileWriter(termOverviewFile));

        System.out.println("oppretter matrise");
        // Dense matrix, so memory grows with terms times documents: for example, 10000
        // terms by 1000 documents is 10 million doubles, about 80 MB.
        _X = new Matrix(_numTerms, _numDocs);													// Matrise
        System.out.println("matrise opprettet");

        /** ******************************************************************************
         * Legger tf-verdiene til i matrisen, df lagres i arr_ni
        */

        for (int term_pos = 0; term_pos < _numTerms; term_pos++) {
						
            System.out.println("termPos: "+term_pos);
            
            enumTermer.next();															// Lese et nytt term 
            
            // Number of documents containing the term, kept as n_i for the idf step below.
            arr_ni[term_pos] = enumTermer.docFreq();
            arr_termer[term_pos] = enumTermer.term().text();							// Mitt term arr_termer legges til array med termer
                                                                                            
            TermDocs posDoc = _indexReader.termDocs(enumTermer.term());
            while (posDoc.next()){
                // Row is the term position, column the Lucene document number, and the
                // value the raw count of the term in that document.
                _X.set(term_pos, posDoc.doc(), posDoc.freq());
            }
            posDoc.close();

            bw.write(enumTermer.term().text());		// skriver gjeldende term til fil   (for debugging)
            
            
            
            if (term_pos != _numTerms - 1) 										// Skriver ny linje, hvis ikke siste term
                bw.newLine();															// skriver ny linje       (for debugging)
        }
        bw.close();

        /** ******************************************************************************
         * Lager en ArrayList som inneholder dokument       (for debugging)
         */

        _documents = new ArrayList<String>();

        File docOverviewFile = new File("C:/indexDirectory/luceneIndex/indexInfo/docOverview.txt");

        BufferedWriter bw2 = new BufferedWriter(new FileWriter(docOverviewFile));


        for (int i=0; i<_numDocs; i++) {
            // Column i of the matrix, line i of the document listing and entry i of
            // _documents all refer to the same document.
            String tmp_docInfo = _indexReader.document(i).get("path");
            bw2.write(tmp_docInfo);
            if (i!=_numDocs-1)
                bw2.newLine();
            _documents.add( tmp_docInfo);

            double[] tmp_tf_arr = new double[_numTerms];
            for(int j=0; j<_numTerms; j++){
                tmp_tf_arr[j] = _X.get( j , i);
            }
            // The maximum raw count in column i is taken before the weighting loop
            // overwrites that same column.
            maxFreq = findMaxfrequency( tmp_tf_arr);
            // Normaliserer tf med dokumentets maksfrekvens og vekter med idf
            for( int pos=0; pos<arr_ni.length; pos++){
                double tf = 0.0;
                // A column with no counts keeps tf at 0 instead of dividing by zero.
                if (maxFreq > 0.0)
                    tf = _X.get( pos , i)/maxFreq;

                // Example: with 100 documents, a term found in 10 of them and appearing 3
                // times in a document whose maximum count is 6, tf = 0.5, idf = ln 10 ≈
                // 2.303, weight ≈ 1.151; a term in every document gets idf 0.
                double idf = Math.log( (double) _numDocs / arr_ni[pos]);
                _X.set( pos, i, tf*idf);
            }
        }


        bw2.close();
        enumTermer.close();
        _indexReader.close();

    }

    /** ********************************************************************************
     * Hjelpemetode som finner høyeste frekvens i vektoren
     *
     * @param termFreqVct termfrekvensvektoren
     */
    private double findMaxfrequency(double[] termFreqVct){
        // Starting at 0 makes an empty or all-zero vector return 0, which the caller reads as a
        // document without terms.
        double max = 0.0;
        for( int i=0; i<termFreqVct.length; i++){
            if( termFreqVct[i]>max){
                max = termFreqVct[i];
            }
        }
        return max;
    }


    /**
     * Order matters: reduction fills U, S and V; rank-k slicing reads and then clears them;
     * writing reads only the rank-k results.
     */
    public void performSVD() throws Exception{
        System.out.println("performMatrixReduction");
        performMatrixReduction();
        System.out.println("performRankK");
        performRankK();
        System.out.println("writeSVDToFile");
        writeSVDToFile();
    }


    /*
     *  Utfører en matrisereduksjon med SVD
     *  Lagrer matrisene U, S, V som polene _U, _S, _V
     */
    private void performMatrixReduction() throws Exception{
        // Factors X as U S V transposed, with the singular values on the diagonal of S in
        // descending order; Jama's decomposition expects at least as many rows (terms) as columns
        // (documents).
        SingularValueDecomposition SVD = new SingularValueDecomposition(_X);
        System.out.println("performMatrixReduction1");	
        _U = SVD.getU();
        System.out.println("SVD getU");
        _S = SVD.getS();
        System.out.println("SVD getS");
        _V = SVD.getV();
        System.out.println("SVD getV");
        System.out.println("performMatrixReduction END");
    }

    /*
      Det er valgt å lage polene _Uk, _Sk og _Vk for å redusere minneforbrukt
     */
    private void performRankK() throws Exception{
        System.out.println("performRankK");
        // Keeps the first k columns of U (term vectors), the top-left k by k block of S and the
        // first k columns of V (document vectors); the descending order makes these the k largest
        // singular values.
        _Uk = _U.getMatrix(0, _numTerms-1, 0, _k-1);
        _U = null;				// tilordner null for å frigjøre minne
        _Sk = _S.getMatrix(0, _k-1, 0, _k-1);
        _S = null;
        _Vk = _V.getMatrix(0, _numDocs-1, 0, _k-1);
        _V = null;
        // Sk is diagonal, so its inverse holds 1/sigma on the diagonal; a zero singular value
        // among the first k makes it singular, and inverse throws.
        _Skinv = _Sk.inverse();
        _Sk = null;

        System.out.println("performRankK END");
    }

    /*
     *  For lagring av Uk, Skinv, Vk
     */
    private void writeSVDToFile() throws Exception{
        System.out.println("writeSVDToFile");

        //Opprett filer
        String dirPath = "C:/indexDirectory/luceneIndex/SVD";
        File uk = new File(dirPath+"/uk.txt");
        File skinv = new File(dirPath+"/skinv.txt");
        File vk = new File(dirPath+"/vk.txt");


        BufferedWriter ukOut = new BufferedWriter(new FileWriter(uk));
        BufferedWriter skinvOut = new BufferedWriter(new FileWriter(skinv));
        BufferedWriter vkOut = new BufferedWriter(new FileWriter(vk));

        // Each output line is one matrix row of k values, each followed by a space, with no
        // newline after the last row; uk gets numTerms lines, skinv k lines and vk numDocs lines.
        for (int i=0; i<_numTerms; i++){
            String tmpLine="";
            for (int j=0; j<_k;j++){
                tmpLine+=Double.toString(_Uk.get(i, j))+" ";
            }
            ukOut.write(tmpLine);
            if (i!=_numTerms-1)
                ukOut.newLine();
        }
        ukOut.close();

        for (int i=0; i<_k; i++){
            String tmpLine="";
            for (int j=0; j<_k;j++){
                tmpLine+=Double.toString(_Skinv.get(i, j))+" ";
            }
            skinvOut.write(tmpLine);
            if (i!=_k-1)
                skinvOut.newLine();
        }
        skinvOut.close();

        for (int i=0; i<_numDocs; i++){
            String tmpLine="";
            for (int j=0; j<_k;j++){
                tmpLine+=Double.toString(_Vk.get(i, j))+" ";
            }
            vkOut.write(tmpLine);
            if (i!=_numDocs-1)
                vkOut.newLine();
        }
        vkOut.close();

        writeIndexStats();

        System.out.println("writeSVDToFile END");

    }

    /*
     *  For lagring av andre statistiske data for matriseindexen
     */
    private void writeIndexStats() throws Exception{
        File dest = new File("C:/indexDirectory/luceneIndex/indexInfo/indexStats.txt");
        BufferedWriter indexOut = new BufferedWriter(new FileWriter(dest));

        // Three lines hold the term count, the document count and k, which are the dimensions
        // needed to parse the three matrix files.
        indexOut.write(Integer.toString(_numTerms));
        indexOut.newLine();
        indexOut.write(Integer.toString(_numDocs));
        indexOut.newLine();
        indexOut.write(Integer.toString(_k));
        indexOut.close();
    }

}
