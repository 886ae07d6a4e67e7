/*
 * Modal dialog that edits a table mapping free-text source values ("De") to one value from a fixed
 * set ("Para"). The owner first fills the target combo with setComboValorPorTipoDeCampo and loads
 * rows with setXML, then shows the dialog and reads the rows back with getXML after OK. Rows are
 * added with the Adicionar button and removed with the Delete key. The XML uses the tag constants
 * of ConfiguradorAcaoGrupoSanguineo, so both classes share one format.
 */
package evtevex.laboratorio.configurador.acoes;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

class Conversor extends AbstractDialogoOKCancelar{
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"De", "Para"});
	private JTable table = new JTable(modelo);
	private JButton buttonAdicionar = ComponenteFactory.novoJButton("Adicionar", this);
	private TTextField textValor = new TTextField(20, TTextField.TEXTO);
	/**
	 * Starts with a single blank entry at index 0, which adicionaConversao treats as no value
	 * chosen.
	 */
	private JComboBox comboValor = ComponenteFactory.novoJComboBox(new String[]{""});
	
	/**
	 * Column indexes into modelo, matching the De and Para headers.
	 */
	private final int COLUNA_VALOR = 0;
	private final int COLUNA_CONVERSOR = 1;
	
	
	
	/**
	 * The base handler runs first for every event; after it, the Adicionar button adds a row.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		if (e.getSource() == buttonAdicionar)
			adicionaConversao();
	}

	
	/**
	 * Alimenta o combo dependendo do tipo do campo.
	 * tipo 1: campo utilizado para o Fator rh.
	 * tipo 2: campo utilizado para o DU.
	 * tipo 3: campo utilizado para grupos sanguíneos.
	 * 
	 * @param tipo - Inteiro determinando a opção 1=Fator Rh 2=DU 3=Grupos
	 */
	public void setComboValorPorTipoDeCampo(Integer tipo){
		// Options are appended after the blank entry without clearing, so each instance needs a
		// single call. tipo must be non-null, and any value other than 1, 2 or 3 leaves only the
		// blank entry.
		if (tipo.intValue() == 1){ // Fator
			String[] opcoesFatorRh = {"+", "-"};
			for (String opcao: opcoesFatorRh)
			comboValor.addItem(opcao);
		}
		else if(tipo.intValue() == 2){ //DU
			String[] opcoesDU = {"+", "-", "Fraco", "Parcial"};
			for (String opcao: opcoesDU)
				comboValor.addItem(opcao);
			
		}
		else if (tipo.intValue() == 3) { // Grupos
			String[] opcoesGrupo = {"A", "B", "O", "AB"};
			for (String opcao: opcoesGrupo)
				comboValor.addItem(opcao);
		}
	}
	
	
	/**
	 * An empty text field or a blank combo selection shows a warning and moves focus back to that
	 * input. A value already in the table is ignored without any message. After a row is added,
	 * both inputs reset so the next pair can be typed.
	 */
	private void adicionaConversao() {
		if (Funcoes.textoVazio(textValor)) {
			Funcoes.mensagem(this, "O valor a ser convertido deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textValor);
			return;			
		}
		
		if (Funcoes.textoVazio(comboValor.getSelectedItem().toString())) {
			Funcoes.mensagem(this, "O valor de conversão deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboValor);
			return;			
		}
		
		// Compared without regard to case: with "pos" already mapped, typing "POS" adds nothing.
		if (getValorJaAdicionado(textValor.getText()))
			return;
		
		modelo.addLine(new String[]{textValor.getText(), comboValor.getSelectedItem().toString()});
		
		textValor.clear();
		comboValor.setSelectedIndex(0);
		ScreenUtil.requisitarFoco(textValor);
	}

	/**
	 * Scans the De column of every row and returns true on the first case-insensitive match.
	 */
	private boolean getValorJaAdicionado(String valor) {
		for (int i=0;i<modelo.getRowCount();i++) {
			if (modelo.getValueAt(i, COLUNA_VALOR).toString().equalsIgnoreCase(valor))
				return true;
		}
		return false;
	}

	private Conversor(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	private Conversor(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Dialog is checked before Frame; any other Window yields null, which callers test before use.
	 */
	public static Conversor novaInstancia(Window  pai) {
		if (pai instanceof Dialog)
			return new Conversor ((Dialog)pai, "Conversão");
		else if (pai instanceof Frame)
			return new Conversor ((Frame)pai, "Conversão");
		return null;
	}

	/**
	 * Row 0 holds the two headers. Row 1 holds the text field (the only widening column), the
	 * combo and Adicionar. Row 2 holds the table, spanning all three columns and taking all extra
	 * space.
	 */
	private void montaTela() {
		JPanel panelCentro = getPanelCentral();
		panelCentro.setLayout(new GridBagLayout());
		Insets insetsEsquerda = new Insets(1, 1, 0, 0);
		Insets insetsDireita = new Insets(1, 0, 0, 1);
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = insetsEsquerda;
		
		panelCentro.add(new JLabel("Converter de"), c);
		c.gridx ++;
		panelCentro.add(new JLabel("Para"), c);
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		textValor.setPreferredSize(new Dimension(135, 20));
		textValor.setMinimumSize(new Dimension(135, 20));
		panelCentro.add(textValor, c);
		c.gridx++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		comboValor.setPreferredSize(new Dimension(100, 20));
		comboValor.setMinimumSize(new Dimension(100, 20));
		panelCentro.add(comboValor, c);
		c.gridx++;
		c.insets = insetsDireita;
		buttonAdicionar.setPreferredSize(new Dimension(80, 20));
		buttonAdicionar.setMinimumSize(new Dimension(80, 20));
		buttonAdicionar.setMnemonic('A');
		panelCentro.add(buttonAdicionar, c);
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth= 3;
		c.weightx=1.0;
		c.weighty=1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(1, 1, 1, 1);
		panelCentro.add(new JScrollPane(table), c);
		
		// Delete acts only when a row is selected and the user answers yes to the question; the
		// selected row is read again after the answer.
		table.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (table.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					int resp = Funcoes.mensagem(Conversor.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
					if (resp == JOptionPane.YES_OPTION)
						modelo.removeLine(table.getSelectedRow());
				}
			}
			
		});
	
		setModal(true);
		setSize(new Dimension(375, 230));
		setResizable(false);
		setLocationRelativeTo(getParent());
		
		ScreenUtil.requisitarFoco(textValor);
	}

	/**
	 * Writes one <valores> per row, holding <valor> and <conversor>, each passed through
	 * StringUtil.preencheCData; an empty table gives only the <conversao></conversao> pair.
	 */
	public String getXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ConfiguradorAcaoGrupoSanguineo.TAG_CONVERSAO).append(">");
		for (int i=0;i<modelo.getRowCount();i++) {
			String valor = modelo.getValueAt(i, COLUNA_VALOR).toString();
			String conversor = modelo.getValueAt(i, COLUNA_CONVERSOR).toString();
			buf.append("<").append(ConfiguradorAcaoGrupoSanguineo.TAG_VALORES).append(">");
			
			buf.append("<").append(ConfiguradorAcaoGrupoSanguineo.TAG_VALOR).append(">").append(StringUtil.preencheCData(valor)).append("</").append(ConfiguradorAcaoGrupoSanguineo.TAG_VALOR).append(">");
			buf.append("<").append(ConfiguradorAcaoGrupoSanguineo.TAG_CONVERSOR).append(">").append(StringUtil.preencheCData(conversor)).append("</").append(ConfiguradorAcaoGrupoSanguineo.TAG_CONVERSOR).append(">");
			buf.append("</").append(ConfiguradorAcaoGrupoSanguineo.TAG_VALORES).append(">");
		}
		buf.append("</").append(ConfiguradorAcaoGrupoSanguineo.TAG_CONVERSAO).append(">");
		
		return buf.toString();
	}

	/**
	 * Replaces the table: rows are cleared first, then one row is added per valores element, in
	 * order and without the duplicate check that adicionaConversao applies.
	 */
	public void setXML(String xml) {
		modelo.clear();
		String[] valores = StringUtil.getValores(xml, ConfiguradorAcaoGrupoSanguineo.TAG_VALORES);
		for (String s: valores) {
			String valor = StringUtil.getValor(s, ConfiguradorAcaoGrupoSanguineo.TAG_VALOR);
			String conversor = StringUtil.getValor(s, ConfiguradorAcaoGrupoSanguineo.TAG_CONVERSOR);
			
			modelo.addLine(new String[]{valor, conversor});
		}
	}

}
