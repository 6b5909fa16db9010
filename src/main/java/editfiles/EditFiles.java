package editfiles;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Formatter;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Options:
 * EDIT BEGIN text (sequence of text records will be replaced or?)
 * EDIT END text
 * REPLACE text (optional)
 * START SKIP "text"
 * END SKIP "text"
 * All searched and replaced records will fall into entire file
 * Following options after SIMULATE will FILTER searched and replaced records:
 * filter htm/html/php
 * 2 line strings
 * skip <script 
 * skip <?php
 * to lower case, to UPPER case
 * SIMULATE means no action, write only output to message panel
 */
public class EditFiles extends JFrame{
    // EDIT --------------------------------------------------------------
    JPanel jpTiedot = new JPanel();
    JLabel lbBegin = new JLabel(" EDIT BEGIN text");
    JTextField tfBegin = new JTextField(10);
    JLabel lbEnd = new JLabel(" EDIT END text (optional)");
    JTextField tfEnd = new JTextField(10);
    JLabel lbReplace = new JLabel(" REPLACE text (optional)");
    JTextField tfReplace = new JTextField(10); 
    JLabel lbStartSkip1 = new JLabel(" START SKIP 1 text (optional)");
    JTextField tfStartSkip1 = new JTextField(10);
    /**
     * Holds the START SKIP text of the previous run, so that emptying the field lets deselect
     * remove that option.
     */
    private String prevValue1 = "";
    JLabel lbEndSkip1 = new JLabel(" END SKIP 1 text (optional)");
    JTextField tfEndSkip1 = new JTextField(10);
 // combobox etc ---------------------------------------------------  
    JPanel jpCheckBoxes = new JPanel();
    String cases[] = {"case", "to lower", "to UPPER"};
    boolean caseLine = true;
    boolean lowerLine = false;
    boolean upperLine = false;
    boolean filterHtml = false;
    boolean skipScript = false;
    boolean skipPhp = false;
    JComboBox jCase = new JComboBox(cases);
    JCheckBox fHtml = new JCheckBox("Filter htm/html/php");
    JCheckBox nLines = new JCheckBox("2 lines strings");
    JCheckBox sScript = new JCheckBox("Skip <script");
    JCheckBox sPhp = new JCheckBox("Skip <?php");
    JCheckBox simulate = new JCheckBox("Simulate only");
    JCheckBox noVerify = new JCheckBox("No verify");
    JCheckBox jcbadd = new JCheckBox("No replace - ADD");
    JPanel jpPainikkeet = new JPanel();
    JButton btStart = new JButton("START");
    JButton btFinish = new JButton("FINISH");
    Container cSisalto = getContentPane();
    
   
    private JScrollPane jScrollPane1;
    private JTextArea textArea; 
    JFileChooser fileChooser = new JFileChooser();
    File fileName;
    File outputFile;
    File defaultPath;
    File savePathNamePath;
    File savePathName;
    private Scanner inputPath;
    private String defaultPathS;
    private String savePathNameS = "savePath_EditFiles.txt";
    private Scanner input;
    private Formatter output;
    private Formatter outputPath;
    /**
     * Stays null until the first START shows the file chooser.
     */
    private File [] inputs = null;
    /**
     * A value of -1 makes openInput show the chooser; otherwise it indexes inputs.
     */
    private int ind = -1;
    private boolean once = true;
    private int catalogs = 0;
    private int files = 0;
    private int filesTot = 0;
    private int latestSCount = 0;
    private int totStrings = 0;
	private int inRecords = 0;
	private int totalInRecords = 0;
	private int otRecords = 0;
	private int totalOtRecords = 0;
        private int lowerCount = 0;
        private int lowerCountTot = 0;
        private int upperCount = 0;
        private int upperCountTot = 0;
        private int hylatyt = 0;
        private int hylatytTot = 0;
	private String line;
	private String line2;
	private String beginS;
	private String endS;
	private String replaceS;
	/**
	 * Text of the current record still to be searched; the loop in doit keeps calling
	 * searchStringA_B until this is empty.
	 */
	private String restOfRecord;
	/**
	 * Output built for the current record; searchStringA_B appends to it and doit writes it.
	 */
	private String startingPart = "";
	/**
	 * First line of a 2 lines search while its next line is read; write puts it out before a skip
	 * zone line met on the way.
	 */
	private String heldLine = "";
        private String skipTag = "";
        private String skipTagEnd = "";
        private boolean nLinesSearch = false;
        private boolean nowSkipping = false;
        private boolean simulateOnly = false;
        private boolean noPrint = false;
        private boolean add = false;
        /**
         * Keeps the add choice of the last run for the FINISH summary, because add is cleared
         * after every run.
         */
        private boolean addSave;
        private boolean addB = false;
        private boolean addE = false;
        
        /**
         * The skipText, ifSkip and count arrays share this index, so at most SIZE skip options can
         * be held at once.
         */
        private final int SIZE = 10; // 10 maximum of options
        private int [] sCountsTot = new int[SIZE];
        private String [] sCountsText = new String [SIZE];
        private int [] scriptCounts = new int [SIZE];
        /**
         * Column indexes into skipText: the START text opens a skip zone and the END text closes
         * it.
         */
        private final int START = 0;
        private final int END = 1;
        private String [][] skipText = new String [SIZE][2];
        /**
         * Column indexes into ifSkip: GEN marks the option as enabled, and NOW marks that reading
         * is currently inside its zone.
         */
        private final int GEN = 0;
        private final int NOW = 1;
        private boolean[][] ifSkip = new boolean[SIZE][2];
        /**
         * Index of the last used skipText entry, or -1 when there is none.
         */
        private int indexIf = -1;
        private int chkInd = 0;
        
        /**
         * Skip counts of the last file, saved by sumItx before scriptCounts is zeroed for the next
         * file.
         */
        private int [] filesave = new int[SIZE];
        /**
         * Replacement count of the last file, because latestSCount is reset after each file.
         */
        private int stringsSave = 0;
        
        private int nowSkipCount = 0;
        private boolean endSameLine; // same line ends and starts search
        
    public EditFiles(){
    	
    	super("http://www.editor-maker.example/software/java/EditFiles");
    	setLocation(300, 300);
    	
    	this.setDefaultCloseOperation(EXIT_ON_CLOSE);
    	asetteleKomponentit();
    	
    	cSisalto.add( jpTiedot, BorderLayout.NORTH );
    	cSisalto.add( jpCheckBoxes, BorderLayout.CENTER );
    	cSisalto.add( jpPainikkeet, BorderLayout.SOUTH );
    	
    	this.setResizable(false);
    	pack();
        
        btStart.addActionListener(new AlsKuuntelija());
    	btFinish.addActionListener(new AlsKuuntelija());
    	
    	jCase.addActionListener(new AlsKuuntelija());
    	nLines.addActionListener(new AlsKuuntelija());
    	fHtml.addActionListener(new AlsKuuntelija());
    	sScript.addActionListener(new AlsKuuntelija());
    	sPhp.addActionListener(new AlsKuuntelija());
    	simulate.addActionListener(new AlsKuuntelija());
    	noVerify.addActionListener(new AlsKuuntelija());
        jcbadd.addActionListener(new AlsKuuntelija());
    	
    	// Empty strings rather than null, so the equalsIgnoreCase and length checks elsewhere
    	// never meet null.
    	for (int j=0; j<skipText.length; j++){ // default values for skip texts and skip counter texts
        
    		skipText[j][START] = "";
    		skipText[j][END] = "";
    		sCountsText[j] = ""; 
    	} 
   	 	
    }    
        public static void main(String[] args){
    	EditFiles editF = new EditFiles();
    	editF.setVisible(true);
        
    }
    private void asetteleKomponentit() {
    	
    	jpTiedot.setLayout(new GridLayout(5, 2, 10, 10));
            jpTiedot.add(lbBegin);
            jpTiedot.add(tfBegin);
            jpTiedot.add(lbEnd);
            jpTiedot.add(tfEnd);
            jpTiedot.add(lbReplace);
            jpTiedot.add(tfReplace);
            jpTiedot.add(lbStartSkip1);
            jpTiedot.add(tfStartSkip1);
            jpTiedot.add(lbEndSkip1);
            jpTiedot.add(tfEndSkip1);
        jpCheckBoxes.setLayout(new GridLayout(3, 3, 10, 10));
            jpCheckBoxes.add(fHtml);
            jpCheckBoxes.add(nLines);
            jpCheckBoxes.add(sScript);
            jpCheckBoxes.add(sPhp);
            JLabel caseLabel = new JLabel("To format:");
            jpCheckBoxes.add(caseLabel);
            jpCheckBoxes.add(jCase);
            jpCheckBoxes.add(simulate);
            jpCheckBoxes.add(noVerify);
            jpCheckBoxes.add(jcbadd);
        jpPainikkeet.setLayout(new GridLayout(1, 2, 10, 10));
            jpPainikkeet.add(btStart);
            jpPainikkeet.add(btFinish);
    }
    
    class AlsKuuntelija implements ActionListener{
        public void actionPerformed(ActionEvent klik){

            if(klik.getSource() == fHtml){
                filterHtml = fHtml.isSelected(); 
            }
            if(klik.getSource() == sScript){ // TESTAA
                skipScript = sScript.isSelected(); 
                setControls(skipScript, "<script", "</script>");
            }
            if(klik.getSource() == sPhp){ // TESTAA
                skipPhp = sPhp.isSelected(); 
                setControls(skipPhp, "<?php", "?>");
            }
            if(klik.getSource() == jCase){ // TESTAA
                int valittu = jCase.getSelectedIndex();
                caseLine = false;
                lowerLine = false;
                upperLine = false;
                int answer;
                switch (valittu){
                      case 0:
                          caseLine = true;
                          break;
                      case 1:
                          lowerLine = true;
                          answer = JOptionPane.showConfirmDialog(rootPane,
					"Do you really want to convert all lines to lower case?");
		        switch (answer) {
		            	case JOptionPane.YES_OPTION:
                                    break;
                            case JOptionPane.NO_OPTION:
                                    // setSelectedIndex fires this listener again with index 0, and
                                    // that call restores caseLine to true.
                                    jCase.setSelectedIndex(0);
                                    break;
                            case JOptionPane.CANCEL_OPTION:
                                    attention("Skipped lines will not be  converted to lower case\nChoose once more");
                                    jCase.setSelectedIndex(0);
                                    break;
		        }
                          break;
                      case 2:
                          upperLine = true;
                          answer = JOptionPane.showConfirmDialog(rootPane,
					"Do you really want to convert all lines to UPPER case?");
		        switch (answer) {
		            	case JOptionPane.YES_OPTION:
                                    break;
                            case JOptionPane.NO_OPTION:
                                    jCase.setSelectedIndex(0);
                                    break;
                            case JOptionPane.CANCEL_OPTION:
                                attention("Skipped lines will not be  converted to UPPER case\nChoose once more");
                                    jCase.setSelectedIndex(0);
                                    break;
		        }
                  }
            }
            if(klik.getSource() == nLines){ 
                nLinesSearch = nLines.isSelected(); 
            }
            if(klik.getSource() == simulate){ 
                simulateOnly = simulate.isSelected(); 
            }
            if(klik.getSource() == noVerify){ 
                noPrint = noVerify.isSelected(); 
            }
            if(klik.getSource() == jcbadd){ 
                add = checkAdd();
                if(add) 
                    add = jcbadd.isSelected(); 
                else{
                    jcbadd.setSelected(false);
                    add = false;
                }
            }
            // START runs only when the BEGIN text already matches the chosen case. Afterwards the
            // add option is cleared and its value kept in addSave.
            if(klik.getSource() == btStart && checkCase()){ 
                run();
                jcbadd.setSelected(false);
                addSave = add;
                add = false;
            }
            if(klik.getSource() == btFinish) {
                
                // FINISH shows the counts of the last file, which sumItx moved into filesave.
                for(int j=0; j<filesave.length; j++)
                    scriptCounts[j] = filesave[j]; // take earlier results
                add = addSave;
                if(!noPrint){
                    latestSCount = stringsSave;
                    for (int j=0; j<scriptCounts.length; j++)
                        if(sCountsText[j].length() > 0)
                            scriptCounts[j] = filesave[j]; // -> take earlier results
                }
                
                sumIt(); // print precious changes
                System.exit(0);
            }
        }
    }
/* 
    * set controls to nice.
    * note! vaarantuu
    * start skip ja end skip vaarantuu jos kaksi tekstiä BEGIN sama
    * voi korjata
    */
    private void setControls(boolean set, String start, String end){
        
        boolean found = false;
        if (set){ 
            for (int j=0; j<skipText.length; j++){
                // An option whose START text is already listed (case ignored) is enabled again
                // instead of taking a new slot.
                if((start.length() > 0) && start.equalsIgnoreCase(skipText[j][START])){ 
                    
                    ifSkip[j][GEN] = true;
                    skipText[j][START] = start;
                    skipText[j][END] = end;
                    found = true; 
                    break;
                }
            }
            if(found) // löytyi, ei ole tarvetta etsiä tyhjää
                return;
            else{
                // Takes the next slot. The START text is also registered in sCountsText, once
                // only, so its skip totals remain after the option is removed.
                indexIf++;
                ifSkip[indexIf][GEN] = true;
                skipText[indexIf][START] = start;
                skipText[indexIf][END] = end;
                for (int j=0; j<sCountsText.length; j++){
                    if(sCountsText[j].equalsIgnoreCase("")){
                        sCountsText[j] = start;
                        break;
                    }
                    if(sCountsText[j].equalsIgnoreCase(start))
                        break;
                }
            }
        } ///////////////////// poisto
        else{ 
            // Clears the matching entry. The loop below then moves later entries up, so the filled
            // entries stay contiguous from index 0.
            for (int j=0; j<skipText.length; j++){
                if(skipText[j][START].equalsIgnoreCase(start)){ 
                    
                    skipText[j][START] = ""; 
                    skipText[j][END] = "";
                    break;
                }
            }
            for (int j=0; j<skipText.length; j++){
                if(skipText[j][START].length() == 0){ 
                    for (int k=j+1; k<skipText.length; k++){
                        if(skipText[k][START].length() > 0){ 
                            skipText[j][START] = skipText[k][START]; 
                            skipText[j][END] = skipText[k][END];
                            skipText[k][START] = ""; 
                            skipText[k][END] = "";  
                            break;
                        }
                    }
                }
            }
            indexIf--;
        }
    }
    
private boolean checkAdd(){
    
    // The texts are read here because checkAdd can run from the checkbox before any START.
    beginS = tfBegin.getText(); if(beginS.length() == 0){
                                        attention("Begin string empty");
                                        return false;
                        }
                        else{
                                endS = tfEnd.getText();
                                replaceS = tfReplace.getText();
                        }
    // indexOf("") is 0, so an empty END text always passes the check below as an end-side add.
    int a = replaceS.indexOf(beginS);
    int b = replaceS.indexOf(endS);
    addB = false;
    addE = false;
    if(a > -1){ 
        addB = true;
        add = true;
        return true;
    }
    if(b > -1){ 
        addE = true;
        add = true;
        return true;
    }
    attention("If you choose \"add\" then either beginstring\nor endstring must be included into replace string");
    add = false;    
    return false;
}

/**
 * In add mode the matched text is kept and REPLACE is added in place of one delimiter. When
 * REPLACE contains BEGIN it stands in for BEGIN; otherwise it stands in for END. For example,
 * BEGIN "<b>", END "</b>", REPLACE "<b><i>" and text "<b>t</b>" give "<b><i>t</b>".
 */
private void adding(String helpS, int eInd){
    
    if(addB){ // beg expand
            startingPart = startingPart+replaceS;
            startingPart = startingPart+helpS.substring(0, eInd)+endS;
    }
    else{  // end expand
            startingPart = startingPart+beginS;
            startingPart = startingPart+helpS.substring(0, eInd)+replaceS;
    }
}
    /**
     * check if there is the start of search string
     * if check end...
     * if true find end of search string and do something
     * @param start
     * @param end
     * @param endings
     * @return 
     */
    private boolean searchStringA_B(String start, String end, String endings){
        String hEndings;
        int a, b;
        
        // Each call handles one hit. Text after a hit goes back through restOfRecord, so the
        // caller calls again until nothing is left.
        a = endings.indexOf(start); // position of editable text
        
    	if(a < 0){ //  begin-string not found
    		startingPart = startingPart+endings; // concatene bypass rest into this record
    		restOfRecord = "";
                return false;
    	}
    	// With no END text every BEGIN text in the record is deleted and REPLACE is not used. For
    	// example, BEGIN "ab" and "xabyab" give "xy" and add 2 to the count.
    	if(end.isEmpty()){ // end empty -> delete every occurrence of begin-string in the line
            // ALSO FIND MORE occurancees in that line!
            while(!endings.isEmpty()){
                latestSCount++; // REPLACED STRINGS IN OUTPUT
                if(!noPrint)
                    System.out.println("******"+"replaced string "+latestSCount+" line="+line);
                startingPart = startingPart+endings.substring(0, a); // concatena leading text
                endings = endings.substring(a+start.length());
                a = endings.indexOf(start); // position of editable text
                if(a > -1) continue;
                startingPart = startingPart+endings; // concatene bypass rest into this record
                endings = "";
            }
            restOfRecord = "";
            return false;
    	}
    	startingPart = startingPart+endings.substring(0, a); // concatena leading text
        // From here endings starts with the BEGIN text.
        endings = endings.substring(a); // ping-pong, check further hit for this record
    	line2 = "";
        // END is searched only after the BEGIN text, so an END earlier in the line does not match.
        hEndings = endings.substring(start.length());
        b = hEndings.indexOf(end);
        
    	if(b > -1){
            latestSCount++; // REPLACED STRINGS IN OUTPUT
	    if(!noPrint)
            	System.out.println("******"+"replaced string "+latestSCount+" line="+line);
            if(add) adding(hEndings, b);
            else startingPart = startingPart+replaceS; // replace by new string
    		// For example, BEGIN "<b>", END "</b>", REPLACE "X" and "a<b>t</b>c" give startingPart
    		// "aX" and restOfRecord "c". The next call then appends "c".
    		if(b+endS.length() == hEndings.length()){
    			restOfRecord = "";
    		}
    		else{
    			restOfRecord = hEndings.substring(b+endS.length());
    		}
    		return true;
    	}
        if(!nLinesSearch){  // endstring not found -> do nothing
            startingPart = startingPart+endings; // concatene bypass search-text
            restOfRecord = "";   // bypass the rest
            return false;
    	}
        
        // multiline option
        heldLine = startingPart+endings;
        boolean next = readNextRecord();
        if(heldLine.isEmpty()){ // a skip zone came first and the first line was written: no join
            startingPart = "";
            if(!next) restOfRecord = "";
            return false;
        }
        heldLine = "";
        if(next){  // save multiline string to output
            line2 = line;
            b = line2.indexOf(end);
	    if(b < 0){
                // END is not on the next line either. The first line is written with the text from
                // BEGIN on left as it was, and the next line goes back to the caller as
                // restOfRecord to be searched.
                startingPart = startingPart+endings;
                restOfRecord = "";   // bypass the rest
                if(startingPart.length() > 0){ // there is leading text
                    restOfRecord = line2;
                    write(startingPart);  // leading text written to file
                    startingPart = "";
                }
                return false;   } // ERROR - end not found from second string
            
            if(add){ adding(hEndings+line2.substring(0, b), hEndings.length()+b);
                    startingPart = startingPart+line2.substring(b+end.length()); } // cat_2nd_line
            else startingPart = startingPart+replaceS+line2.substring(b+end.length()); // cat rest of second line
            latestSCount++; // REPLACED STRINGS IN OUTPUT
	    if(!noPrint)
            	System.out.println("******"+"replaced string "+latestSCount+" line="+line);
            restOfRecord = restOfRecord.substring(b+endS.length());
            // A new BEGIN after the END on the second line ends the program with exit code 3.
            if(line2.substring(b+end.length()).indexOf(start) > -1){ // NO START AGAIN
		System.out.println("It's not allowed to start a new string\nfrom second string line\nline #"+inRecords+". line="+line2);
		attention("It's not allowed to start a new string\nfrom second string line\nline #"+inRecords+". line="+line2);
		System.exit(3);
    	    }
            restOfRecord = "";
            // The merged record is written here, so doit finds startingPart empty afterwards.
            write(startingPart); // write to output record from two strings merged
            startingPart = "";
            return true;
    	}
        startingPart = startingPart+endings; // concatene bypass search-text
        restOfRecord = "";   // bypass the rest
        return false;
    }
    
    /**
     * records which have len = 0 are discarded (only counted)
     * write output record
     */
    private void write(String outLine){
        // Empty output is never written, only counted. In simulate mode the output still goes to
        // the temporary file.
        if(heldLine.length() > 0){ String first = heldLine; heldLine = ""; write(first); }
        if(outLine.length() > 0){
            otRecords++;
            output.format("%s\n", outLine); // -> write to output file
        }
        else
            hylatyt++;
        if(simulateOnly && !noPrint)
            System.out.println("out #     "+(otRecords)+".    ="+outLine);
    }
    
    /**
     *  find END if currently skipping
     * @param skipT text for BEGIN SKIP
     * @param skipTagE text for END SKIP
     * @return 
     */
    private boolean testEnd(String skipT, String skipTagE){
        String tEnd;
        
        // Runs only while inside the zone of option chkInd. Every line in the zone is written
        // unchanged, so it is never searched or case converted.
        if(ifSkip[chkInd][NOW]){ // endString given?
            // A zone that opens and closes on one line, or has no END text, closes at once and
            // counts one line. The caller writes that line.
            if(skipTagE.equalsIgnoreCase("") || endSameLine){ // same line starts and ends to skip zone
                // if equal no filtering
                ifSkip[chkInd][NOW] = false;
                nowSkipping = false;
                for (int j=0; j<scriptCounts.length; j++){
                        if(skipText[chkInd][START].equalsIgnoreCase(sCountsText[j])){
                            scriptCounts[j]++;
                            break;
                        }
                    }
                nowSkipCount = 0;
                return true;
            }
            tEnd = line.toLowerCase();
            int ns = tEnd.indexOf(skipTagE.toLowerCase()); 
            if(ns > -1){ // inskipping and skip end found
                 ifSkip[chkInd][NOW] = false; // finished skip
                 nowSkipping = false;
                 if(!noPrint)
                    System.out.println("***************************************** stopping skip "+skipTagE+" record # "+inRecords);
                 for (int j=0; j<scriptCounts.length; j++){
                        if(skipText[chkInd][START].equalsIgnoreCase(sCountsText[j])){
                            // The count includes the opening line, counted in testStart, and this
                            // closing line. For example, a start line, two inner lines and an end
                            // line count 4.
                            scriptCounts[j] += ++nowSkipCount;
                            break;
                        }
                    }
                 nowSkipCount = 0;
                 write(line);
                 return true;
            }
            nowSkipCount++;
            write(line);
            return true;
        }
        return false;
    }
    
    /**
     * Find start of a skip zone
     * @param chkbox
     * @param skipping skipping space?
     * @param skipT find skip space?
     * @param skipTagE text for END SKIP
     * @return 
     */
    private boolean testStart(boolean chkbox, boolean skipping, String skipT, String skipTagE){
        String tStart;
        if(chkbox){ 
            if(skipping){
                return true;
            }
            tStart = line.toLowerCase();
            // The START text is matched without regard to case.
            boolean b1 = tStart.indexOf(skipText[chkInd][START].toLowerCase()) > -1;
            if(b1){ 
                 ifSkip[chkInd][NOW] = true; // yes found start skip                    
                 nowSkipping = true;
                 skipTag = skipText[chkInd][START];  // search end of this skip
                 skipTagEnd = skipText[chkInd][END];
                 nowSkipCount++;
                 endSameLine = false;
                 // When the END text is on the same line, or there is none, false is returned so
                 // the line is not written here; testEnd then closes the zone.
                 if(skipTagE.length() > 0){
                    if(line.toLowerCase().indexOf(skipTagE.toLowerCase()) > -1) endSameLine = true; // same line ends and starts search
                 }
                 if(!noPrint){ // filtered out scripts are sent to screen
                    if(skipTagE.equalsIgnoreCase("") || endSameLine){ // if equal no filtering, quit skipping-of
                        System.out.println("*** skipped record #"+inRecords+" "+line);
                        return false;
                    }
                    System.out.println("******************* Starting to skip "+skipText[chkInd][START]+" record #="+inRecords);
		 }
                 else if(skipTagE.equalsIgnoreCase("") || endSameLine)
                    return false;
                 // The line that opens the zone is written unchanged and the zone stays open.
                 write(line);
                 return true;
            }
        }
        return false;
    }
    
    private boolean readNextRecord(){
        int i;
    	// hasNext looks for a token, so reading stops at the last line that holds non-whitespace
    	// text.
    	while(input.hasNext() ){    // (test scannerin) Anything more to read?
            line = input.nextLine();
            inRecords++;
            if(simulateOnly && !noPrint)
            	System.out.println("in  # "+(inRecords)+".        ="+line);
            // This is the raw line; toCase replaces it with the converted line.
            restOfRecord = line;  // command for search loop: still something to read?
            /*******************************************************************/
            endSameLine = false;
            // While a zone is open only its END text is looked for, so zones do not nest.
            if(nowSkipping){ // nowSkipping == true
                if(testEnd(skipTag, skipTagEnd)){}
                continue;
    	    }
            // Options are tested in array order; the first enabled option whose START or END test
            // succeeds ends the loop.
            for (i=0; i<ifSkip.length; i++){ // test all specific skip options
                if(!ifSkip[i][GEN]) continue;
                // An enabled option with empty START text sends the line straight to search.
                if(skipText[i][START].isEmpty()){ // skip tag?
                    toCase();
                    return true; // start converting to case?
                }
                chkInd = i;
                if(skipText[i][START].length() > 0){ // skip text
                    if(testStart(ifSkip[i][GEN], ifSkip[i][NOW], skipText[i][START], skipText[i][END])){}
                    else if(testEnd(skipText[i][START], skipText[i][END])){}
                    else continue;
                }
                break;
            }
            // also reached when no skip option matched
            if(ifSkip[chkInd][NOW]) // nowSkipping == true
                continue;

            // A line that opens and closes a zone, or holds the START text of an option without
            // END text, is copied unchanged and not searched.
            if(endSameLine || skipText[chkInd][END].equalsIgnoreCase("") && skipText[chkInd][START].length() > 0 &&
                    line.toLowerCase().indexOf(skipText[chkInd][START].toLowerCase()) > -1){
                write(line);
                continue;
            }
	    toCase();
            return true; // don't need to search filtered line
        }
        return false;
    }
    
    /**
     * Check case of this record if needed
     */
    private void toCase(){
        
    	// caseLine means the case is left unchanged.
    	if(!caseLine){
            if(lowerLine){
                lowerCount++;
	        line = line.toLowerCase();
	        if(!noPrint)
                    System.out.println("# "+lowerCount+" to lowercase="+line);
            }
            else if(upperLine){ 
                upperCount++;
	        line = line.toUpperCase();
	        if(!noPrint)
                    System.out.println("# "+upperCount+" to UPPERcase="+line);
	    }
    	}
        restOfRecord = line;
    }
    
    /**
     * latestSCount and the count fields without "Tot" hold the values of the last file; the "Tot"
     * fields add up all files and runs.
     */
    private void sumIt(){
        String simulateText = "";
        if(simulateOnly)
            simulateText = "\n*** All previous info was a simulation ***";
        String hlp = "";
        for (int j=0; j<scriptCounts.length; j++){
            if(sCountsText[j].length() > 0){
                hlp += scriptCounts[j]+" "+sCountsText[j]+" Skipped lines this file \n";
                hlp += sCountsTot[j]+" "+sCountsText[j]+" Skipped lines total \n";
            }
        }
        attention("OPTIOS: EDIT BEGIN=\""+beginS+"\", EDIT END=\""+endS+"\", REPLACE=\""+replaceS+"\""+
              "\nFilter htm/html/php="+filterHtml+",      2 line strings="+nLinesSearch+
              "\nskip <script="+skipScript+",      skip <?php="+skipPhp+
              "\nTo format: case="+caseLine+", to lower case="+lowerLine+", to UPPER case="+upperLine+
			  "\nSimulation="+simulateOnly+",          No verify="+noPrint+
              "\nno replace - ADD="+add+
			  "\n\n"+catalogs+" Edited catalogs\n"+filesTot+
                          " Total files\n"+fileName+" =Latest file name \n"+latestSCount+" Replaced/deleted/added "+
                          " strings\n"+totStrings+" Total count of replaced/deleted/added strings \n"+lowerCount+
                          " records converted to lower case\n"+lowerCountTot+" total records converted to lower case\n"+
                          upperCount+" records converted to UPPER case\n"+upperCountTot+" total records converted to UPPER case\n"+
                          hlp+
			  inRecords+" Records read \n"+hylatyt+" Empty, discarded records \n"+
			  otRecords+" Records written \n"+"********************************************\n"+totalInRecords+" Total records read \n"+
			  hylatytTot+" Total empty, discarded records \n"+totalOtRecords+" Total records written \n"+simulateText);
        System.out.println("OPTIOS: EDIT BEGIN=\""+beginS+"\", EDIT END=\""+endS+"\", REPLACE=\""+replaceS+"\""+
              "\nFilter htm/html/php="+filterHtml+",      2 line strings="+nLinesSearch+
              "\nskip <script="+skipScript+",      skip <?php="+skipPhp+
              "\nTo format: case="+caseLine+", to lower case="+lowerLine+", to UPPER case="+upperLine+
			  "\nSimulation="+simulateOnly+",          No verify="+noPrint+
              "\nno replace - ADD="+add+
			  "\n\n"+catalogs+" Edited catalogs\n"+filesTot+
                          " Total files\n"+fileName+" =Latest file name \n"+latestSCount+" Replaced/deleted/added "+
                          " strings\n"+totStrings+" Total count of replaced/deleted/added strings \n"+lowerCount+
                          " records converted to lower case\n"+lowerCountTot+" total records converted to lower case\n"+
                          upperCount+" records converted to UPPER case\n"+upperCountTot+" total records converted to UPPER case\n"+
                          hlp+
			  inRecords+" Records read \n"+hylatyt+" Empty, discarded records \n"+
			  otRecords+" Records written \n"+"********************************************\n"+totalInRecords+" Total records read \n"+
			  hylatytTot+" Total empty, discarded records \n"+totalOtRecords+" Total records written \n"+simulateText);

    }
    
    /**
     * Moves the skip counts of the finished file to filesave and zeros scriptCounts for the next
     * file.
     */
    private void sumItx(){
        
        for (int j=0; j<filesave.length; j++){
            filesave[j] = scriptCounts[j];
            scriptCounts[j] = 0;
         }
    }
 
/**
 * check case of search fields. NOT IN FIELDS? 
 * DELETE? or change?
 * @return 
 */
private boolean checkCase(){
    
    // Lines are converted before they are searched, so a BEGIN text in the other case could never
    // match.
    if(upperLine){
        if(tfBegin.getText().toUpperCase().compareTo(tfBegin.getText()) != 0){
            attention("Search fields must be in same case than your \"Case\"-choice\n"+
                    "be nice and select your options again");
            return false;
        }
    }
    else if(lowerLine){
            if(tfBegin.getText().toLowerCase().compareTo(tfBegin.getText()) != 0){
                attention("Search fields must be in same case than your \"Case\"-choice\n"+
                            "be nice and select your options again");
                return false;
            }
        }
    return true;
}
    
/**
 * deselect options 
 */
    private void deselect(){
        
	// Removes the entry for the previous START SKIP text and disables it. The loop below moves
	// later entries up, with their enabled flags, so no gap is left.
	for (int j=0; j<skipText.length; j++){
            if(skipText[j][START].equalsIgnoreCase(prevValue1)){ //  tfstart-skip
                skipText[j][START] = ""; // deselect
                skipText[j][END] = "";
                ifSkip[j][GEN] = false;
                break;
            }
        }
        for (int j=0; j<skipText.length; j++){ // release empty entry by compression
            if(skipText[j][START].length() == 0){ // test all specific skip options
                for (int k=j+1; k<skipText.length; k++){ // test all specific skip options
                    if(skipText[k][START].length() > 0){ // option found = compression
                        skipText[j][START] = skipText[k][START]; // move up
                        skipText[j][END] = skipText[k][END];
                        ifSkip[j][GEN] = ifSkip[k][GEN];
                        skipText[k][START] = ""; // and delete trash below
                        skipText[k][END] = "";
                        ifSkip[k][GEN] = false;
                        break;
                    }
                }
            }
        }
        indexIf--;
    }
    /**
     * intstantiate variables & work
     */
    private void doit(){
        
	inRecords = 0;
	otRecords = 0;
        lowerCount = 0;
        upperCount = 0;
        int j, k;
        hylatyt = 0;
        latestSCount = 0; // replaced strings count
        
        for(j=0; j<scriptCounts.length; j++)
                scriptCounts[j] = 0; // summa of skipped lines this file
        /****************************************************************/
    	while(readNextRecord()){
                startingPart = ""; // search data
                // The loop runs until searchStringA_B has used up the record.
                while(restOfRecord.isEmpty() == false)  // check if more to do
                    searchStringA_B(beginS, endS, restOfRecord);
                
    		// At this point, all possible edited strings are updated to startingPart.
    		if(startingPart.length() > 0){
                    write(startingPart);
                    startingPart = "";
                    continue;
                }
                // jos ollaan tultu tanne niin tietueessa ei ollut edittia tai
                // se oli pelkkää välilyöntiä
                // edit asetukset hyväksyttiin (start ja end, start)
                if(line.length() > 0){
                    if(!noPrint)
                        System.out.println("Discarded record # "+inRecords+". "+line);
		}
                else{
                    if(!noPrint)
                        System.out.println("Empty record # "+inRecords);
		}
                hylatyt++;
		/******************* NÄMÄ TULOSTETTAVA LOPULLISESSA JÄRJESTYKSESSÄ ******************/
        }
        /** Summeeraus********************************************************/
        hylatytTot+= hylatyt;
	totalInRecords+= inRecords;
	totalOtRecords+= otRecords;
	lowerCountTot += lowerCount;
	upperCountTot += upperCount;
	totStrings += latestSCount;
        
        nowSkipping = false;
        ifSkip[chkInd][NOW] = false; // a zone left open at the end of the file ends with it
        nowSkipCount = 0;
        // Adds this file's skip counts to the totals of each text that is still an active skip
        // option.
        for (j=0; j<scriptCounts.length; j++){
            for (k=0; k<scriptCounts.length; k++){
                if(sCountsText[j].length() > 0 &&
                        sCountsText[j].equalsIgnoreCase(skipText[k][START])){ 
                    sCountsTot[j] += scriptCounts[j];
                }
            }
        }
    }
    
    private void run(){
        
    	files = 0;
        beginS = tfBegin.getText(); // aseta paketin käytettyjen tekstien arvot kohdalleen
        if(beginS.length() == 0){
            attention("Begin string empty");
            return;
        }
        endS = tfEnd.getText();
        replaceS = tfReplace.getText();
        int a = replaceS.indexOf(beginS);
        int b = replaceS.indexOf(endS);
        // The START SKIP field is registered again on every run. An emptied field removes the
        // option used in the previous run.
        if(tfStartSkip1.getText().isEmpty() == false){
            if(indexIf >= 0)
                ifSkip[indexIf][GEN] = true;
            setControls(true, tfStartSkip1.getText(), tfEndSkip1.getText());
        }
        else if(prevValue1.length() > 0)
            deselect();
        if (add){
            // An empty REPLACE text leaves nothing to add, so add mode is turned off.
            if(replaceS.isEmpty()){
                attention("Replace string is empty - Cant add anything\nOption changed to false");
                add = false;
            }
        }
        else{
            boolean ask = false;
            // When REPLACE contains BEGIN or END, add mode is offered. An empty END text always
            // counts as contained, because indexOf("") is 0.
            if(a > -1 && replaceS.length() > 0){
                ask = true;
            }
            else if(b > -1 && replaceS.length() > 0){
                ask = true;
            }
            if(ask){
                int an = JOptionPane.showConfirmDialog(null,
                "Do you want to ADD - no replace strings?",
                "Choose one", JOptionPane.YES_NO_OPTION);
                if(an == JOptionPane.YES_OPTION){
                  add = checkAdd();
                }
                else
                    add = false;
            }
        }
    	ind = -1;
        // ind is -1 on entry, so the first openInput shows the chooser. The || stops before
        // inputs.length while inputs may still be null.
        while (ind < 0 || ind < inputs.length ){   // editoinnilla loop koko catalogissa
            openInput();
            if(input == null){ ind++; continue; } // a file that can't be read is skipped
            openOutput();
            doit();
            closeInput();
            closeOutput();
            // The edited text is first written to a temporary file. Unless simulating, it is then
            // copied back over the original; in simulate mode the original is left untouched.
            if(!simulateOnly){ 
                openInput2();
                openOutput2();
                copyOutputToInput();
                closeInput();
                closeOutput();
            }
            ind++;
	    files++;
            filesTot++;
            // The START SKIP text is remembered so the next run can tell whether it was removed.
            prevValue1 = tfStartSkip1.getText();
            if(!noPrint)
            /*****************SUMMA JA ALOITUSASETUSTEN AVAUS**************/
                sumIt();
            /**********************************************************/
            sumItx();
            stringsSave = latestSCount;
            latestSCount = 0;
        } //  END WHILE
        // The temporary file is deleted once, after all selected files. File.delete reports
        // failure by returning false; only SecurityException is caught here.
        try {
        // if temp output file exists, delete it
            if(outputFile != null) outputFile.delete();
        } 
        catch (SecurityException ex) {
	   attention("Can´t delete file "+outputFile);
        }
        latestSCount = stringsSave;
        if(noPrint){ // catch filter info
            for (int j=0; j<scriptCounts.length; j++){
                if(sCountsText[j].length() > 0){
                    scriptCounts[j] = filesave[j];
                }
            }
            sumIt(); // print options
        }
    }
       
    private void openInput(){ 
        if(ind < 0){ // initialize default file
            // The directory where the save file of the last catalog is kept is fixed at the first
            // START only.
            if(once){
                once = false;
                savePathNamePath = fileChooser.getCurrentDirectory(); // default catalog
            }
	    //open scanner of default catalog file
            defaultPath = fileChooser.getCurrentDirectory();
            defaultPathS = defaultPath.getParent(); // this is default catalog
            if(!noPrint)
                System.out.println("default path: "+defaultPathS);
	    boolean savePathFileB = true;
            try { inputPath = new Scanner(new File(savePathNamePath, savePathNameS));}
            catch (FileNotFoundException ex) {
		attention(""+ex);
		savePathFileB = false;
            }
            if (savePathFileB) {
            	// The first line of the save file holds the catalog of the last edited files. It
            	// is used to open the chooser there.
            	String savePathFileS = inputPath.nextLine();
            	savePathFileS = savePathFileS.trim();
                if(!noPrint)
                    System.out.println("savePathFileString="+savePathFileS);
            	inputPath.close();
            	File savePathFile = new File(savePathFileS); // open default catalog full path
            	fileChooser.setCurrentDirectory(savePathFile); 
            }
            JOptionPane.showMessageDialog(null, "Navigate to the catalog of files to be edited");
            if(filterHtml){
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "htm/html/php files only", "htm", "html", "php");
                fileChooser.setFileFilter(filter);
            }
            else{
                FileFilter allFiles = fileChooser.getAcceptAllFileFilter();
                fileChooser.setFileFilter(allFiles);
            }
            fileChooser.setMultiSelectionEnabled(true);
	    int result = fileChooser.showOpenDialog(this);
            
	    // Cancel ends the program with exit code 1.
	    if(result == JFileChooser.CANCEL_OPTION){
		error("Can't edit - no inputfile - Cancel chosen");
		System.exit(1);
            }
            inputs = fileChooser.getSelectedFiles();
            ind = 0;
            catalogs++;
        }
	fileName = inputs[ind];
	
	try{input = new Scanner(fileName);}
        catch (FileNotFoundException ex){
	    error("File not found\n"+ex);
	    input = null;
        }
        // When given a plain file, JFileChooser uses the file's parent directory.
        fileChooser.setCurrentDirectory(fileName); // store catalog for next operation
        if(!noPrint)
        System.out.println("\n*************************************************\nNext input is "+fileName);
    }
    
private void closeInput(){
    input.close(); }

private void closeOutput(){
    output.close(); 
}

/**
 * open temporary output file for reading
 */
private void openInput2(){
    
    try{input = new Scanner(outputFile); }
    catch (FileNotFoundException ex){
	error("File not found "+outputFile+"\n"+ex);
    }
}

/**
 * open output file, same as input file
 */
private void openOutput2(){
    
    fileChooser.setCurrentDirectory(fileName);
    
    // The Formatter below truncates the original file before copyOutputToInput refills it.
    try{ fileName.createNewFile(); }
    catch(IOException ex) {
	System.err.println("Error2="+ex);
	System.exit(2);
    }
    try { output = new Formatter(fileName);}
    catch(FileNotFoundException filesNotFoundException){
		   error("errorkoodi="+filesNotFoundException);
		   System.exit(1);
    }
}

/**
 * copy edited temporary file back over the input file
 */
private void copyOutputToInput(){
    
    while(input.hasNext() ){
        line = input.nextLine();
        // Every line is written with "\n", whatever line ends the original file had.
        output.format("%s\n", line); // -> write to output file
    }
}

/**
 * open temporary output file in the catalog of the input file
 */
private void openOutput(){
    
    // The temporary file sits in the catalog of the input file, and the same name is reused for
    // every file.
    outputFile = new File(fileName.getParent(), "EditFiles_temporaryOutput.txt");
    try{ outputFile.createNewFile(); }
    catch(IOException ex) {
	error("Can´t create file "+outputFile);
    }
    try { output = new Formatter(outputFile);}
    catch(FileNotFoundException filesNotFoundException){
		   error("File not found when accessing output file "+fileName);
		   System.exit(1);
    }
    // The save file is written only when files are really edited, so a simulation does not change
    // the remembered catalog.
    if(!simulateOnly){
        
        fileChooser.setCurrentDirectory(defaultPath);
        savePathName = new File(savePathNamePath, savePathNameS);
        try{ savePathName.createNewFile(); }
    	catch(IOException ex) {
		error("Can´t create file "+savePathNameS);
    	}
    	try { outputPath = new Formatter(savePathName);}
    	catch(FileNotFoundException filesNotFoundException){
		error("File not found when accessing output file "+fileName);
		System.exit(1);
    	}
    	outputPath.format("%s\n", outputFile.getParent()); // catalog
    	outputPath.close();
    }
}

/**
 * error show
 * 
 * @param show 
 */
private void error(String show){
    JOptionPane.showMessageDialog(this,
	   show, "error", JOptionPane.ERROR_MESSAGE);
}

/**
 * attention please
 * INFORMATION_MESSAGE
 * @param show 
 */
private void attention(String show){
    JOptionPane.showMessageDialog(this,
	   show, "attention", JOptionPane.INFORMATION_MESSAGE);
}
}// end of class EditFiles
