/*
 * A modal dialog where the user picks three colours, one each for the "Normal", "Limitrofe" and
 * "Absurdo" types, either straight from a colour combo or through a "..." button that opens a
 * colour picker. setXmlCores parses a stored XML string into mapColor and then syncs the combos
 * from that map. chamaCor applies a picked colour to one combo, copies all three combos back into
 * mapColor and re-syncs. getXmlCores reads the combos, not the map, and writes their colours as
 * RGB integers. actionPerformed sends the three colour buttons to chamaCor, while any other source
 * records whether OK was pressed and closes the dialog.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.CorComboBox;
import evtevex.util.DialogoCor;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfigurarCorValorReferencia extends AbstractDialogoOKCancelar {
	/**
	 * These key strings serve both as mapColor keys and as XML element names, so changing one
	 * changes the stored format and what setXmlCores can read back.
	 */
	private static String TITULO = "Valores de referência";
	private static String ABSURDO = "Absurdo";
	private static String LIMITROFE = "Limitrofe";
	private static String NORMAL = "Normal";
	private JLabel labelNormal = new JLabel("Normal:");
	private JLabel labelLimitrofe = new JLabel("Limítrofe:");
	private JLabel labelAbsurdo = new JLabel("Absurdo:");
	private CorComboBox comboCorNormal = new CorComboBox();
	private CorComboBox comboCorLimitrofe = new CorComboBox();
	private CorComboBox comboCorAbsurdo = new CorComboBox();
	/**
	 * actionPerformed tells these three buttons apart by reference, so each must stay the same
	 * instance for the life of the dialog.
	 */
	private JButton buttonCoresNormal = ComponenteFactory.novoJButton("...", '\0', this, null, new Dimension(22, 20));
	private JButton buttonCoresLimitrofe = ComponenteFactory.novoJButton("...", '\0', this, null, new Dimension(22, 20));
	private JButton buttonCoresAbsurdo = ComponenteFactory.novoJButton("...", '\0', this, null, new Dimension(22, 20));
	/**
	 * Maps each type key to its stored colour; a missing or null entry makes atualizarCombos show
	 * black for that type.
	 */
	private HashMap<String,Color> mapColor = new HashMap<String,Color>();
	/**
	 * Rebuilt from scratch on every getXmlCores call, so nothing carries over between calls.
	 */
	private XMLStringBuilder xmlCores;
	
	/**
	 * Picks the constructor by the runtime type of the owner; anything that is not a Dialog is
	 * cast to Frame, so another type throws ClassCastException and null takes the Frame branch.
	 */
	public static ConfigurarCorValorReferencia novaInstancia(Object dialogoParametrosCorpo) {
		if (dialogoParametrosCorpo instanceof Dialog) {
			return new ConfigurarCorValorReferencia((Dialog) dialogoParametrosCorpo, TITULO);
		}
		return new ConfigurarCorValorReferencia((Frame) dialogoParametrosCorpo, TITULO);
	}

	public ConfigurarCorValorReferencia(Dialog pai, String titulo) {
		super(pai, titulo);
		montarTela();
	}
	
	public ConfigurarCorValorReferencia(Frame pai, String titulo) {
		super(pai, titulo);
		montarTela();
	}

	/**
	 * Lays out three rows of label, combo and button at grid columns 0 to 2, reusing one
	 * GridBagConstraints, so gridx is reset to 0 before each new row.
	 */
	private void montarTela() {
		propriedadesTela();
		defineTamanhoComponentes();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2, 1, 0, 0);
		getPanelCentral().add(labelNormal, gbc);
		gbc.gridx++;
		getPanelCentral().add(comboCorNormal, gbc);
		gbc.gridx++;
		getPanelCentral().add(buttonCoresNormal, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		getPanelCentral().add(labelLimitrofe, gbc);
		gbc.gridx++;
		getPanelCentral().add(comboCorLimitrofe, gbc);
		gbc.gridx++;
		getPanelCentral().add(buttonCoresLimitrofe, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		getPanelCentral().add(labelAbsurdo, gbc);
		gbc.gridx++;
		getPanelCentral().add(comboCorAbsurdo, gbc);
		gbc.gridx++;
		getPanelCentral().add(buttonCoresAbsurdo, gbc);
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(60, 20));
		// gridx is 3 here on the last row, so this empty 60x20 panel pads the grid to the right of
		// the Absurdo button.
		gbc.gridx++;
		getPanelCentral().add(panel, gbc);
	}
	
	private void propriedadesTela() {
		ScreenUtil.centralizar(this);
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelBotoesDireita().setBorder(new TitledBorder(""));
		setResizable(false);
		setModal(true);
		getPanelBotoesDireita().setPreferredSize(new Dimension(310, 35));
		getPanelBotoesDireita().setMinimumSize(new Dimension(310, 35));
		setSize(new Dimension(300, 150));
		setPreferredSize(new Dimension(300, 150));
	}
	
	/**
	 * Preferred and minimum sizes are both set so GridBagLayout keeps combos at 130x20 and buttons
	 * at 20x20 even when space is tight.
	 */
	private void defineTamanhoComponentes() {
		Dimension tamanhoCombo = new Dimension(130, 20);
		comboCorNormal.setPreferredSize(tamanhoCombo);
		comboCorNormal.setMinimumSize(tamanhoCombo);
		comboCorLimitrofe.setPreferredSize(tamanhoCombo);
		comboCorLimitrofe.setMinimumSize(tamanhoCombo);
		comboCorAbsurdo.setPreferredSize(tamanhoCombo);
		comboCorAbsurdo.setMinimumSize(tamanhoCombo);
		buttonCoresNormal.setPreferredSize(new Dimension(20,20));
		buttonCoresNormal.setMinimumSize(new Dimension(20,20));
		buttonCoresLimitrofe.setPreferredSize(new Dimension(20,20));
		buttonCoresLimitrofe.setMinimumSize(new Dimension(20,20));
		buttonCoresAbsurdo.setPreferredSize(new Dimension(20,20));
		buttonCoresAbsurdo.setMinimumSize(new Dimension(20,20));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if( o == buttonCoresAbsurdo ) {
			chamaCor(ABSURDO);
		} else if( o == buttonCoresLimitrofe ) {
			chamaCor(LIMITROFE);
		} else if( o == buttonCoresNormal ) {
			chamaCor(NORMAL);
		} else {
			// ok is true only when the source is the inherited OK button; every other source
			// counts as a cancel, and the dialog closes in both cases.
			ok = o == buttonOK;
			dispose();
		}
	}

	/**
	 * The colour dialog is preloaded with the stored colour for this type, which is null if none
	 * was set yet. Only on OK are the combos then reset from mapColor; a cancel leaves them, and
	 * a colour chosen directly in a combo, as they are.
	 */
	private void chamaCor(String tipo) {
		DialogoCor dc = DialogoCor.novaInstancia(this, "Configuração de Cor");
		// When no colour dialog can be created the click does nothing.
		if( dc != null ){
			dc.setCor(mapColor.get(tipo));
			dc.setVisible(true);
			if (dc.ok()) {
				if( tipo.equals(NORMAL) )
					comboCorNormal.setCorSelecionada(dc.getCor());
				else if( tipo.equals(LIMITROFE) )
					comboCorLimitrofe.setCorSelecionada(dc.getCor());
				else if( tipo.equals(ABSURDO) )
					comboCorAbsurdo.setCorSelecionada(dc.getCor());
				// All three combos are copied, not only the edited one, so a colour picked
				// directly in another combo is also stored in mapColor at this point.
				mapColor.put(NORMAL, comboCorNormal.getCorSelecionada());
				mapColor.put(LIMITROFE, comboCorLimitrofe.getCorSelecionada());
				mapColor.put(ABSURDO, comboCorAbsurdo.getCorSelecionada());
				atualizarCombos();
			}
			// Disposed only after its colour has been read.
			dc.dispose();
		}
	}

	/**
	 * Produces <corValorReferencia> holding Normal, Limitrofe and Absurdo elements; for example,
	 * Color.RED has getRGB() 0xFFFF0000, which is written as "-65536" because the alpha byte makes
	 * the int negative.
	 */
	public String getXmlCores() throws XMLStringBuilderException {
		xmlCores = new XMLStringBuilder();
		xmlCores.abrir("corValorReferencia");
		xmlCores.abrir(NORMAL);
		xmlCores.escrever(String.valueOf(comboCorNormal.getCorSelecionada().getRGB()));
		xmlCores.fechar(NORMAL);
		xmlCores.abrir(LIMITROFE);
		xmlCores.escrever(String.valueOf(comboCorLimitrofe.getCorSelecionada().getRGB()));
		xmlCores.fechar(LIMITROFE);
		xmlCores.abrir(ABSURDO);
		xmlCores.escrever(String.valueOf(comboCorAbsurdo.getCorSelecionada().getRGB()));
		xmlCores.fechar(ABSURDO);
		xmlCores.fechar("corValorReferencia");
		return xmlCores.toString();
	}

	/**
	 * An empty string leaves mapColor unchanged but still refreshes the combos from whatever the
	 * map already holds.
	 */
	public void setXmlCores(String cores) {
		if( !Funcoes.textoVazio(cores) ) {
			mapColor.put(NORMAL, getCor(cores, NORMAL)); 
			mapColor.put(ABSURDO, getCor(cores, ABSURDO)); 
			mapColor.put(LIMITROFE, getCor(cores, LIMITROFE)); 
		}
		atualizarCombos();
	}
	
	/**
	 * Every combo is reset to black first, so a type with no stored colour shows black rather than
	 * its previous selection.
	 */
	private void atualizarCombos(){
		comboCorNormal.setCorSelecionada(Color.BLACK);
		comboCorLimitrofe.setCorSelecionada(Color.BLACK);
		comboCorAbsurdo.setCorSelecionada(Color.BLACK);
		if( mapColor.get(NORMAL) != null ) 	comboCorNormal.setCorSelecionada(mapColor.get(NORMAL));
		if( mapColor.get(LIMITROFE) != null ) 	comboCorLimitrofe.setCorSelecionada(mapColor.get(LIMITROFE));
		if( mapColor.get(ABSURDO) != null ) 	comboCorAbsurdo.setCorSelecionada(mapColor.get(ABSURDO));
	}
	
	/**
	 * Reads the tag text for one type and turns it into a Color; new Color(int) ignores the alpha
	 * byte, so "-65536" gives opaque red, blank text gives null, and non-numeric text throws
	 * NumberFormatException.
	 */
	private Color getCor(String cores, String campo ){
		Color cor = null;
		if( !Funcoes.textoVazio(StringUtil.getValor(cores, campo).trim()) ) {
			int codigoCor = Integer.valueOf(StringUtil.getValor(cores, campo).trim());
			cor = new Color(codigoCor);
		}
		return cor;
	}

}
