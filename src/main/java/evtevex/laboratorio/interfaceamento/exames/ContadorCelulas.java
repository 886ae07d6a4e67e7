/*
 * Runs a modal keyboard cell counter for a white-cell differential, with one read-only field for
 * each of twelve cell types. Each type has one key that adds a cell and one key that removes one.
 * The labels on either side of each field show those two keys. A shared running total is capped at
 * 100, so each count is also the percentage for its type. Reaching 100 triggers two beeps and a
 * flashing thread. After the dialog closes, the caller reads fechouOK() to learn whether OK was
 * pressed, and getResults() to get the incoming model data merged with the twelve counts.
 */
package evtevex.laboratorio.interfaceamento.exames;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Registers itself as a DisposeListener with the Laboratorio instance during construction, and
 * holds all counting state in its own fields.
 */
public class ContadorCelulas extends JDialog implements DisposeListener
{
	/**
	 * Four-column grid: cell name, decrement key, count, increment key; row 0 is the header and
	 * rows 13 and 14 hold the total and the limit note.
	 */
	JPanel jPanelMain = new JPanel(new GridBagLayout());
	JPanel jPanelFoot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton jButtonOK = 			new BotaoNavegavel("OK",'O');
	JButton jButtonCancel = 		new BotaoNavegavel("Cancelar",'C');
	/**
	 * Each field holds the decimal count for one cell type and starts at "0"; incrementa and
	 * decrementa parse this text, so it must stay a plain integer.
	 */
	JTextField jTextFieldNEB =		new JTextField("0");
	JTextField jTextFieldEO =		new JTextField("0");
	JTextField jTextFieldLYA =		new JTextField("0");
	JTextField jTextFieldLY =		new JTextField("0");
	JTextField jTextFieldNES =		new JTextField("0");
	JTextField jTextFieldMO =		new JTextField("0");
	JTextField jTextFieldBA =		new JTextField("0");
	JTextField jTextFieldMMI=		new JTextField("0");
	JTextField jTextFieldMI =		new JTextField("0");
	JTextField jTextFieldPMI=		new JTextField("0");
	JTextField jTextFieldBL =		new JTextField("0");
	JTextField jTextFieldEri =		new JTextField("0");
	
	/**
	 * Header row: "<" spans columns 0–1 above the decrement keys, "%" heads the count column, and
	 * ">" heads the increment keys.
	 */
	JLabel jLabelPercent =	new JLabel("%",SwingConstants.RIGHT);
	JLabel jLabelSub =		new JLabel("<",SwingConstants.RIGHT);
	JLabel jLabelAdd =		new JLabel(">",SwingConstants.LEFT);
						
	/**
	 * Shown in column 1 beside each field; each letter matches the key bound to the decrementa
	 * action for that row.
	 */
	JLabel jLabelBAdown = new JLabel("A",SwingConstants.RIGHT);
	JLabel jLabelEOdown = new JLabel("S",SwingConstants.RIGHT);
	JLabel jLabelNEBdown = new JLabel("D",SwingConstants.RIGHT);
	JLabel jLabelNESdown = new JLabel("F",SwingConstants.RIGHT);
	JLabel jLabelLYdown = new JLabel("G",SwingConstants.RIGHT);
	JLabel jLabelMOdown = new JLabel("H",SwingConstants.RIGHT);
	JLabel jLabelLYAdown = new JLabel("J",SwingConstants.RIGHT);
	JLabel jLabelMMIdown = new JLabel("K",SwingConstants.RIGHT);
	JLabel jLabelMIdown = new JLabel("L",SwingConstants.RIGHT);
	JLabel jLabelPMIdown = new JLabel(";",SwingConstants.RIGHT);
	JLabel jLabelBLdown = new JLabel("Q",SwingConstants.RIGHT);
	JLabel jLabelEridown = new JLabel("O",SwingConstants.RIGHT);

	/**
	 * Shown in column 3; each character matches the key bound to the incrementa action for that
	 * row.
	 */
	JLabel jLabelBAup = new JLabel("Z");
	JLabel jLabelEOup = new JLabel("X");
	JLabel jLabelNEBup = new JLabel("C");
	JLabel jLabelNESup = new JLabel("V");
	JLabel jLabelLYup = new JLabel("B");
	JLabel jLabelMOup = new JLabel("N");
	JLabel jLabelLYAup = new JLabel("M");
	JLabel jLabelMMIup = new JLabel(",");
	JLabel jLabelMIup = new JLabel(".");
	JLabel jLabelPMIup = new JLabel("/");
	JLabel jLabelBLup = new JLabel("W");
	JLabel jLabelEriup = new JLabel("P");
	
	JLabel jLabelBA =		new JLabel("Basófilos",SwingConstants.RIGHT);
	JLabel jLabelNEB =		new JLabel("Bastonados",SwingConstants.RIGHT);
	JLabel jLabelLYA =		new JLabel("Linf. Atípicos",SwingConstants.RIGHT);
	JLabel jLabelEO =		new JLabel("Eosinófilos",SwingConstants.RIGHT);
	JLabel jLabelNES =		new JLabel("Segmentados",SwingConstants.RIGHT);
	JLabel jLabelMO =		new JLabel("Monócitos",SwingConstants.RIGHT);
	JLabel jLabelLY =		new JLabel("Linf. Típicos",SwingConstants.RIGHT);
	JLabel jLabelMMI = 		new JLabel("M. Mielócitos",SwingConstants.RIGHT);
	JLabel jLabelMI =		new JLabel("Mielócitos",SwingConstants.RIGHT);
	JLabel jLabelPMI = 		new JLabel("P. Mielócitos",SwingConstants.RIGHT);
	JLabel jLabelBL =		new JLabel("Blastos",SwingConstants.RIGHT);
	JLabel jLabelEri =		new JLabel("Eritoblastos",SwingConstants.RIGHT);

	JLabel jLabelLimite = new JLabel("Limite = 100%");
		
	JLabel jLabelTot1 = new JLabel("Total",SwingConstants.RIGHT);
	JLabel jLabelTot2 = new JLabel("%",SwingConstants.LEFT);
	/**
	 * Mirrors total; rewritten on every accepted increment or decrement.
	 */
	JLabel jLabelTotal = new JLabel("0",SwingConstants.RIGHT);
	/**
	 * Running sum of all twelve fields, kept between 0 and 100 by the guards in incrementa and
	 * decrementa; e.g. BA=3 and LY=97 give 100.
	 */
	Integer total = new Integer(0);
	/**
	 * Set only by the OK button; Cancel or any other way of closing leaves it false.
	 */
	boolean fechou_ok = false;
	/**
	 * Copy of the caller's map, taken at construction, so later changes to the caller's map object
	 * do not reach getResults.
	 */
	Map<String, Object> dadosModelo = new HashMap<String, Object>();
	
	/**
	 * Builds and wires the dialog but does not show it; any exception during setup is printed and
	 * reported through ErrorLogger rather than thrown to the caller.
	 */
	public ContadorCelulas(JFrame parent, Map<String,Object> dados)
	{
		super(parent);
		try
		{
			// Copied before jbInit so the model data is in place even if the UI setup later fails.
			dadosModelo.putAll(dados);
			jbInit();
			// Registers this dialog as a DisposeListener with the application's Laboratorio
			// instance.
			Laboratorio.getInstancia().addDisposeListener(this);
			jButtonOK.grabFocus();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace());
		}
	}
	
	/**
	 * Lays out the grid, makes every count field read-only, binds the twenty-four counting keys,
	 * and wires OK and Cancel.
	 */
	private void jbInit() throws Exception
	{
		this.setTitle("Contador");
		// Fixed 250x500 size with resizing disabled, so the grid never reflows during counting.
		this.setSize(new Dimension(250,500));
		this.setPreferredSize(new Dimension(250,500));
		this.setResizable(false);
		
		this.getContentPane().add(jPanelFoot,BorderLayout.SOUTH);
		this.getContentPane().add(jPanelMain, BorderLayout.CENTER);
		// Modal, so a caller's setVisible(true) blocks until one of the buttons disposes the
		// dialog, and only then can fechouOK and getResults be read.
		this.setModal(true);
		jPanelMain.setBorder(ComponenteFactory.novoTitledEtchedBorder("Leucograma"));
		jPanelFoot.add(jButtonOK);
		jPanelFoot.add(jButtonCancel);

		jTextFieldNEB.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldEO.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldLYA.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldLY.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldNES.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldMO.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldBA.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldMMI.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldMI.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldPMI.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldBL.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldEri.setHorizontalAlignment(SwingConstants.CENTER);
		
		// A GridBag column takes the widest preferred size of its cells, so sizing the Blastos
		// row's key labels and field to 35 pixels gives columns 1–3 at least that width for every
		// row; fill HORIZONTAL stretches the others to match.
		jLabelBLdown.setPreferredSize(new Dimension(35,20));
		jTextFieldBL.setPreferredSize(new Dimension(35,20));
		jTextFieldBL.setSize(new Dimension(35,20));
		jTextFieldBL.setMinimumSize(new Dimension(35,20));
		jLabelBLup.setPreferredSize(new Dimension(35,20));
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = c.HORIZONTAL;
		// The 7-pixel right inset applies only to the name column and separates the names from the
		// decrement keys.
		c.insets = new Insets(2,2,1,7);
		
		// The "<" header spans the name and decrement columns, then gridwidth goes back to 1 for
		// the rows below.
		c.gridwidth = 2;
		c.gridx = 0; 
		c.gridy = 0;
		jPanelMain.add(jLabelSub,c);

		c.gridwidth = 1;
		c.gridy = 1;
		jPanelMain.add(jLabelBL,c);
		
		c.gridy = 2;
		jPanelMain.add(jLabelPMI,c);
		
		c.gridy = 3;
		jPanelMain.add(jLabelMI,c);
		
		c.gridy = 4;
		jPanelMain.add(jLabelMMI,c);
		
		c.gridy = 5;
		jPanelMain.add(jLabelNEB,c);
				
		c.gridy = 6;
		jPanelMain.add(jLabelNES,c);
		
		c.gridy = 7;
		jPanelMain.add(jLabelLY,c);
		
		c.gridy = 8;
		jPanelMain.add(jLabelMO,c);
		
		c.gridy = 9;
		jPanelMain.add(jLabelEO,c);
		
		c.gridy = 10;
		jPanelMain.add(jLabelBA,c);
		
		c.gridy = 11;
		jPanelMain.add(jLabelLYA,c);
		
		c.gridy=12;
		jPanelMain.add(jLabelEri,c);
		
		// Column 1 (decrement keys) uses a narrower right inset; rows 1–12 follow the same cell
		// order as column 0, so each row lines up.
		c.insets = new Insets(2,2,1,2);
		c.gridx = 1;
		c.gridy = 1;
		jPanelMain.add(jLabelBLdown,c);
		
		c.gridy = 2;		
		jPanelMain.add(jLabelPMIdown,c);
		
		c.gridy = 3;
		jPanelMain.add(jLabelMIdown,c);
		
		c.gridy = 4;
		jPanelMain.add(jLabelMMIdown,c);
		
		c.gridy = 5;		
		jPanelMain.add(jLabelNEBdown,c);
		
		c.gridy = 6;		
		jPanelMain.add(jLabelNESdown,c);

		c.gridy = 7;		
		jPanelMain.add(jLabelLYdown,c);
		
		c.gridy = 8;		
		jPanelMain.add(jLabelMOdown,c);
		
		c.gridy = 9;		
		jPanelMain.add(jLabelEOdown,c);
		
		c.gridy = 10;
		jPanelMain.add(jLabelBAdown,c);
		
		c.gridy = 11;
		jPanelMain.add(jLabelLYAdown,c);
		
		c.gridy = 12;
		jPanelMain.add(jLabelEridown,c);
		
		// Column 2 holds the header "%" and the twelve count fields, again in the same row order.
		c.gridx = 2;
		c.gridy = 0;
		jPanelMain.add(jLabelPercent,c);
		
		c.gridy = 1;
		jPanelMain.add(jTextFieldBL,c);
		
		c.gridy = 2;
		jPanelMain.add(jTextFieldPMI,c);
		
		c.gridy = 3;
		jPanelMain.add(jTextFieldMI,c);

		c.gridy = 4;
		jPanelMain.add(jTextFieldMMI,c);
		
		c.gridy = 5;
		jPanelMain.add(jTextFieldNEB,c);
		
		c.gridy = 6;
		jPanelMain.add(jTextFieldNES,c);
		
		c.gridy = 7;
		jPanelMain.add(jTextFieldLY,c);
		
		c.gridy = 8;
		jPanelMain.add(jTextFieldMO,c);
		
		c.gridy = 9;
		jPanelMain.add(jTextFieldEO,c);
		
		c.gridy = 10;
		jPanelMain.add(jTextFieldBA,c);
		
		c.gridy = 11;
		jPanelMain.add(jTextFieldLYA,c);

		c.gridy = 12;
		jPanelMain.add(jTextFieldEri,c);
		
		c.insets = new Insets(0,2,1,2);
		c.fill = c.HORIZONTAL;
		// weightx 1 on column 3 makes the increment-key column take up all spare horizontal width.
		c.weightx = 1;
		c.gridx = 3;
		c.gridy = 0;
		jPanelMain.add(jLabelAdd,c);

		c.gridy = 1;
		jPanelMain.add(jLabelBLup,c);
		
		c.gridy = 2;
		jPanelMain.add(jLabelPMIup,c);
		
		c.gridy = 3;
		jPanelMain.add(jLabelMIup,c);
		
		c.gridy = 4;
		jPanelMain.add(jLabelMMIup,c);
		
		c.gridy = 5;
		jPanelMain.add(jLabelNEBup,c);
		
		c.gridy = 6;
		jPanelMain.add(jLabelNESup,c);
		
		c.gridy = 7;
		jPanelMain.add(jLabelLYup,c);

		c.gridy = 8;
		jPanelMain.add(jLabelMOup,c);
		
		c.gridy = 9;
		jPanelMain.add(jLabelEOup,c);
		
		c.gridy = 10;
		jPanelMain.add(jLabelBAup,c);
		
		c.gridy = 11;
		jPanelMain.add(jLabelLYAup,c);
		
		c.gridy = 12;
		jPanelMain.add(jLabelEriup,c);
		
		// Total row: "Total" spans columns 0–1, the live sum sits under the counts, and "%" sits
		// in column 3.
		c.gridx = 0;
		c.gridy = 13;
		c.gridwidth = 2;
		c.weightx = 0;
		jPanelMain.add(jLabelTot1,c);
		
		c.gridx =2;
		c.gridwidth = 1;
		jPanelMain.add(jLabelTotal,c);
						
		c.gridx =3;
		c.weightx = 1;
		jPanelMain.add(jLabelTot2,c);

		// The limit note spans all four columns with weighty 1 and fill BOTH, so it takes up the
		// leftover vertical space and keeps the counting rows packed at the top.
		c.gridx = 0;
		c.gridy = 14;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 4;
		c.anchor = c.NORTHWEST;
		c.fill = c.BOTH;
		
		jPanelMain.add(jLabelLimite,c);


		// Non-editable and non-focusable, so the counting keys never type into a field and the
		// counts change only through incrementa and decrementa.
		jTextFieldBL.setEditable(false);
		jTextFieldBL.setFocusable(false);
		
		jTextFieldPMI.setEditable(false);
		jTextFieldPMI.setFocusable(false);
		
		jTextFieldMI.setEditable(false);
		jTextFieldMI.setFocusable(false);
		
		jTextFieldMMI.setEditable(false);
		jTextFieldMMI.setFocusable(false);
		
		jTextFieldNEB.setEditable(false);
		jTextFieldNEB.setFocusable(false);
		
		jTextFieldNES.setEditable(false);
		jTextFieldNES.setFocusable(false);
		
		jTextFieldLY.setEditable(false);
		jTextFieldLY.setFocusable(false);
		
		jTextFieldMO.setEditable(false);
		jTextFieldMO.setFocusable(false);
		
		jTextFieldEO.setEditable(false);
		jTextFieldEO.setFocusable(false);
		
		jTextFieldBA.setEditable(false);
		jTextFieldBA.setFocusable(false);
		
		jTextFieldLYA.setEditable(false);
		jTextFieldLYA.setFocusable(false);
		
		jTextFieldEri.setEditable(false);
		jTextFieldEri.setFocusable(false);
		
		// All key bindings go on the content pane in all three input-map conditions, so each key
		// fires while the pane, any child such as a button, or anything else in the dialog has
		// focus.
		JPanel este = (JPanel)this.getContentPane();
		// getKeyStroke("Z") describes a key press of Z with no modifiers, so the count reacts to
		// the physical key and a shifted press does not match.
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("Z"),"incrementa_ba");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("Z"),"incrementa_ba");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("Z"),"incrementa_ba");
        
        // The action-map name must equal the input-map value above; a mismatch leaves the key
        // bound to nothing.
        este.getActionMap().put("incrementa_ba", new AbstractAction("incrementa_ba") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldBA);
			}
        });
        
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("X"),"incrementa_eo");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("X"),"incrementa_eo");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("X"),"incrementa_eo");
        
        este.getActionMap().put("incrementa_eo", new AbstractAction("incrementa_eo") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldEO);
			}
        });		
                
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("C"),"incrementa_neb");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("C"),"incrementa_neb");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("C"),"incrementa_neb");
        
        este.getActionMap().put("incrementa_neb", new AbstractAction("incrementa_neb") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldNEB);
			}
        });
                
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("V"),"incrementa_nes");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("V"),"incrementa_nes");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("V"),"incrementa_nes");
        
        este.getActionMap().put("incrementa_nes", new AbstractAction("incrementa_nes") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldNES);
			}
        });                
		
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("B"),"incrementa_ly");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("B"),"incrementa_ly");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("B"),"incrementa_ly");
        
        este.getActionMap().put("incrementa_ly", new AbstractAction("incrementa_ly") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldLY);
			}
        });                
		
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("N"),"incrementa_mo");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("N"),"incrementa_mo");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("N"),"incrementa_mo");
        
        este.getActionMap().put("incrementa_mo", new AbstractAction("incrementa_mo") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldMO);
			}
        });                                
                
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("M"),"incrementa_lya");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("M"),"incrementa_lya");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("M"),"incrementa_lya");
        
        este.getActionMap().put("incrementa_lya", new AbstractAction("incrementa_lya") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldLYA);
			}
        });                
        
		// Punctuation keys use KeyEvent VK_ names (COMMA, PERIOD, SLASH, SEMICOLON) because
		// getKeyStroke parses names, not the characters themselves.
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("COMMA"),"incrementa_mmi");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("COMMA"),"incrementa_mmi");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("COMMA"),"incrementa_mmi");
        
        este.getActionMap().put("incrementa_mmi", new AbstractAction("incrementa_mmi") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldMMI);
			}
        });                                
                		
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("PERIOD"),"incrementa_mi");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("PERIOD"),"incrementa_mi");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("PERIOD"),"incrementa_mi");
        
        este.getActionMap().put("incrementa_mi", new AbstractAction("incrementa_mi") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldMI);
			}
        });                                
        		
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("SLASH"),"incrementa_pmi");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("SLASH"),"incrementa_pmi");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("SLASH"),"incrementa_pmi");
        
        este.getActionMap().put("incrementa_pmi", new AbstractAction("incrementa_pmi") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldPMI);
			}
        });                                
                		
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("W"),"incrementa_bl");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("W"),"incrementa_bl");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("W"),"incrementa_bl");
        
        este.getActionMap().put("incrementa_bl", new AbstractAction("incrementa_bl") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldBL);
			}
        });                                
        
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("P"),"incrementa_eri");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("P"),"incrementa_eri");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("P"),"incrementa_eri");
        
        este.getActionMap().put("incrementa_eri", new AbstractAction("incrementa_eri") {
            public void actionPerformed(ActionEvent e) {
				incrementa(jTextFieldEri);
			}
        });                                

		// Decrement bindings follow the same pattern; each key sits in the row above its increment
		// key (A above Z, S above X, and so on), except Q/W and O/P.
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("A"),"decrementa_ba");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("A"),"decrementa_ba");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("A"),"decrementa_ba");
        
        este.getActionMap().put("decrementa_ba", new AbstractAction("decrementa_ba") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldBA);
			}
        });                                
		
		este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("S"),"decrementa_eo");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("S"),"decrementa_eo");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("S"),"decrementa_eo");
        
        este.getActionMap().put("decrementa_eo", new AbstractAction("decrementa_eo") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldEO);
			}
        });                                
		
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("D"),"decrementa_neb");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("D"),"decrementa_neb");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("D"),"decrementa_neb");
        
        este.getActionMap().put("decrementa_neb", new AbstractAction("decrementa_neb") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldNEB);
			}
        });                                
		       		
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("F"),"decrementa_nes");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F"),"decrementa_nes");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F"),"decrementa_nes");
        
        este.getActionMap().put("decrementa_nes", new AbstractAction("decrementa_nes") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldNES);
			}
        });                                
				
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("G"),"decrementa_ly");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("G"),"decrementa_ly");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("G"),"decrementa_ly");
        
        este.getActionMap().put("decrementa_ly", new AbstractAction("decrementa_ly") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldLY);
			}
        });                                
				
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("H"),"decrementa_mo");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("H"),"decrementa_mo");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("H"),"decrementa_mo");
        
        este.getActionMap().put("decrementa_mo", new AbstractAction("decrementa_mo") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldMO);
			}
        });                                
		
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("J"),"decrementa_lya");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("J"),"decrementa_lya");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("J"),"decrementa_lya");
        
        este.getActionMap().put("decrementa_lya", new AbstractAction("decrementa_lya") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldLYA);
			}
        });                   		
				        
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("K"),"decrementa_mmi");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("K"),"decrementa_mmi");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("K"),"decrementa_mmi");
        
        este.getActionMap().put("decrementa_mmi", new AbstractAction("decrementa_mmi") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldMMI);
			}
        });                   		
		
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("L"),"decrementa_mi");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("L"),"decrementa_mi");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("L"),"decrementa_mi");
        
        este.getActionMap().put("decrementa_mi", new AbstractAction("decrementa_mi") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldMI);
			}
        });                   		
		
        // SEMICOLON decrements P. Mielócitos, matching the ";" label beside that field.
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("SEMICOLON"),"decrementa_pmi");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("SEMICOLON"),"decrementa_pmi");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("SEMICOLON"),"decrementa_pmi");
        
        este.getActionMap().put("decrementa_pmi", new AbstractAction("decrementa_pmi") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldPMI);
			}
        });                   		
				
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("Q"),"decrementa_bl");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("Q"),"decrementa_bl");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("Q"),"decrementa_bl");
        
        este.getActionMap().put("decrementa_bl", new AbstractAction("decrementa_bl") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldBL);
			}
        });                   		
		
        este.getInputMap(este.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("O"),"decrementa_eri");
        este.getInputMap(este.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("O"),"decrementa_eri");
        este.getInputMap(este.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("O"),"decrementa_eri");
        
        este.getActionMap().put("decrementa_eri", new AbstractAction("decrementa_eri") {
            public void actionPerformed(ActionEvent e) {
				decrementa(jTextFieldEri);
			}
        });                   		
		// Cancel disposes without setting fechou_ok, so fechouOK() reports false.
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				ContadorCelulas.this.dispose();
			}
			});
		// fechou_ok is set before dispose so it is already true when a blocked modal caller
		// resumes.
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				ContadorCelulas.this.fechou_ok=true;
				ContadorCelulas.this.dispose();
			}
		
		});					
		// Requests focus for the dialog itself; the window-level key bindings work regardless of
		// which component ends up focused.
		this.requestFocus();
	}
	
	/**
	 * Adds one to the given field and to total, but only while total is below 100; at exactly 100,
	 * further increments are ignored without a message.
	 */
	void incrementa(JTextField field)
	{
		// Checked before parsing, so a press at the limit changes nothing; e.g. total 100 and
		// pressing B leaves LY and the total as they are.
		if (total.intValue()<100)
		{
			try
			{
				// A parse failure is caught below and shown through ErrorLogger, and in that case
				// neither the field nor the total changes.
				int i = Integer.parseInt(field.getText());
				field.setText(String.valueOf(i+1));
				// Total is updated after the field, so both move together; e.g. LY "4" with total
				// 57 becomes "5" and 58.
				jLabelTotal.setText(String.valueOf(total = new Integer(total.intValue()+1)));

				// Fires only on the press that brings the total to 100, e.g. from 99 to 100; later
				// presses are blocked by the check above, so the alert does not repeat.
				if (total.intValue()==100)
				{
					Toolkit.getDefaultToolkit().beep();
					Toolkit.getDefaultToolkit().beep();
					// The flashing runs on its own thread so the 200 ms pauses do not block this
					// key handler.
					PiscaContador pisca = new PiscaContador();
					pisca.start();
				}
			}
			catch(Exception ex)
			{
				ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace());
			}
		}
	}
	/**
	 * Removes one from the given field and from total only when both are positive, so neither can
	 * go below zero; e.g. all counts at 0 and pressing A does nothing.
	 */
	void decrementa(JTextField field)
	{
		if (total.intValue()>0)
		{
			int i = Integer.parseInt(field.getText());
			// Checked per field: with total 10 but BA at 0, pressing A leaves everything
			// unchanged.
			if (i>0)
			{
				field.setText(String.valueOf(i-1));
				jLabelTotal.setText(String.valueOf(total = new Integer(total.intValue()-1)));
			}
		}
	}
	
	/**
	* Dados do modelo acrescidos dos percentuais contados.
	*/
	public Map<String, Object> getResults(){
		// A new map is built on each call: the copied model data first, then the twelve counts as
		// Strings, which overwrite any model entries with the same keys.
		Map<String,Object> results = new HashMap<String,Object>();		
		// Copied first so that the count entries written after it take precedence.
		results.putAll(dadosModelo);
		results.put("blastos_percentual", jTextFieldBL.getText());
		results.put("promielocitos_percentual",jTextFieldPMI.getText());
		results.put("mielocitos_percentual",jTextFieldMI.getText());
		results.put("metamielocitos_percentual",jTextFieldMMI.getText());
		results.put("bastonados_percentual",jTextFieldNEB.getText());
		results.put("segmentados_percentual",jTextFieldNES.getText());
		// The Segmentados count is written under three keys here (segmentados, neutrofilo and
		// granulocitos), so all three always carry the same value.
		results.put("neutrofilo_percentual",jTextFieldNES.getText());
		results.put("granulocitos_percentual",jTextFieldNES.getText());
		results.put("linfocitos_tipicos_percentual", jTextFieldLY.getText());
		results.put("monocitos_percentual",jTextFieldMO.getText());
		results.put("eosinofilos_percentual",jTextFieldEO.getText());
		results.put("basofilos_percentual",jTextFieldBA.getText());
		results.put("linfocitos_atipicos_percentual",jTextFieldLYA.getText());
		results.put("eritroblastos_percentual",jTextFieldEri.getText());		
		return results;
	}
	
	/**
	 * True only if the dialog was closed with OK.
	 */
	public boolean fechouOK(){
		return fechou_ok;
	}
	
	/**
	 * Alternates the background of both panels between red and the look-and-feel panel colour to
	 * signal that the count has reached 100.
	 */
	class PiscaContador extends Thread
	{
		public PiscaContador()
		{}
		
		public void run()
		{
			// Sixteen steps 200 ms apart, which is about 3.2 seconds in total.
			for(int i=0;i<16;i++)
			{
				// Even steps turn the panels red and odd steps restore the default colour; the
				// last step (i=15) is odd, so the panels end in their normal colour.
				if (i%2==0)
				{
					jPanelMain.setBackground(Color.red);
					jPanelFoot.setBackground(Color.red);
				}
				else
				{
					// Uses the current look-and-feel's "Panel.background" colour rather than a
					// fixed one, so the panels return to their usual appearance.
					jPanelMain.setBackground(UIManager.getColor("Panel.background"));
					jPanelFoot.setBackground(UIManager.getColor("Panel.background"));
				}
				
				try
				{
					// sleep is static and pauses the thread that calls it, which is this flashing
					// thread; if it is interrupted, only that pause ends early and the loop
					// continues.
					this.sleep(200);
				}
				catch(InterruptedException ex)
				{
				}
			}
		}
	}
}
