/*
 * Edits one protocol's electronic billing settings: a layout version and an integer agreement
 * code. The form converts them to and from an XML fragment. A caller fills the form with setXML
 * and shows the modal dialog, which blocks until actionPerformed hides it. The caller then checks
 * ok() and reads the result with getXML. VERSAO_LAYOUT and CODIGO_CONVENIO are the tag names used
 * in both directions, so a value written by getXML is found again by setXML.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ConfigurarIbcm extends JDialog implements ActionListener {

	public static final String VERSAO_LAYOUT = "versaoLayout";
	public static final String CODIGO_CONVENIO = "codigoConvenio";
	
	/**
	 * codigo is the number written to the XML; descricao is what the combo shows through toString.
	 */
	public enum VersaoLayout {		
		VERSAO_LAYOUT_1(1, "Versão 1");
		
		public Integer codigo;
		public String descricao;
		private VersaoLayout(Integer codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}
		/**
		 * Null text, blank text, "1" and any other number all give VERSAO_LAYOUT_1: "2" parses to
		 * 2, fails the test and reaches the final return. Text that is not a number makes
		 * Integer.parseInt throw NumberFormatException.
		 */
		public static VersaoLayout get(String versao) {
			if(versao!=null && !Funcoes.textoVazio(versao)) {
				if(Integer.parseInt(versao)==1)
					return VERSAO_LAYOUT_1;
			}
			return VersaoLayout.VERSAO_LAYOUT_1;
		}
		public String toString() {
			return descricao;
		}
	}
	
	private JLabel labelLayout = new JLabel("Versão do Layout");
	private JLabel labelCodigoConvenio = new JLabel("Código do Convênio");
	
	private JComboBox comboLayout = new JComboBox(new Object[]{VersaoLayout.VERSAO_LAYOUT_1});
	private TTextField textCodigoConvenio = new TTextField(6, TTextField.INTEIRO);
	
	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");
	
	/**
	 * Set by the last button pressed: true for Salvar, false for Cancelar.
	 */
	private boolean ok = false;
	
	public ConfigurarIbcm(JDialog owner) {
		super(owner, "Configurando Ibcm");
		montaTela();
	}
	public ConfigurarIbcm(JFrame owner) {
		super(owner, "Configurando Ibcm");
		montaTela();
	}
	
	/**
	 * gridy grows by one for each component, so each label sits above its field and the buttons
	 * form the last row.
	 */
	public void montaTela() {
		setSize(new Dimension(220, 150));
		setResizable(false);
		setLocationRelativeTo(this.getOwner());
		// Because the dialog is modal, setVisible(true) does not return until actionPerformed
		// hides it. The title-bar close button does nothing.
		setModal(true);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		JPanel panelCentro = new JPanel(new GridBagLayout());
		setLayout(new BorderLayout());
		add(panelCentro, BorderLayout.CENTER);
		GridBagConstraints c = new GridBagConstraints();
                
                c.gridx = 0;
                c.gridy = 0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0;
                
                panelCentro.add(labelLayout, c);
                c.gridy++;
                panelCentro.add(comboLayout, c);
		c.gridy++;
		panelCentro.add(labelCodigoConvenio, c);
		c.gridy++;
		panelCentro.add(textCodigoConvenio, c);

		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));		
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);
		c.gridy++;
		panelCentro.add(panelBotoes, c);

		buttonSalvar.addActionListener(this);
		buttonCancelar.addActionListener(this);
		
		Funcoes.montaEnter(panelCentro);
		Funcoes.montaEnter(panelBotoes);
	}

	/**
	 * Cancelar hides the dialog at once. Salvar hides it only when a layout is selected and the
	 * agreement code is not blank; otherwise it warns, moves focus to that field and leaves the
	 * dialog open.
	 */
	public void actionPerformed(ActionEvent e) {
		ok = e.getSource()==buttonSalvar;
			if(ok && comboLayout.getSelectedIndex()==-1) {
				Funcoes.mensagem(this, "A versão do layout deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(comboLayout);
			}		
			else if(ok && Funcoes.textoVazio(textCodigoConvenio)) {
				Funcoes.mensagem(this, "O código do convênio deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textCodigoConvenio);
			} else
				setVisible(false);
	}
	
	public boolean ok() {
		return ok;
	}
	
	public void setXML(String xml) {
		if(xml==null)
			return;
		textCodigoConvenio.setText(StringUtil.getValor(xml, CODIGO_CONVENIO));
		// A missing version tag selects VERSAO_LAYOUT_1.
		VersaoLayout aux = StringUtil.getValor(xml, VERSAO_LAYOUT)==null?
				VersaoLayout.VERSAO_LAYOUT_1:
					VersaoLayout.get(StringUtil.getValor(xml, VERSAO_LAYOUT));
		comboLayout.setSelectedItem(aux);
	}
	
	/**
	 * The version is written as its numeric codigo, e.g. 1, not as its description.
	 */
	public String getXML() {
		StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
		buf.append("<protocolo>").append(Ibcm.getNomeProtocolo()).append("</protocolo>");
		buf.append(StringUtil.getTag(CODIGO_CONVENIO, textCodigoConvenio.getText()));
		buf.append(StringUtil.getTag(VERSAO_LAYOUT, String.valueOf(((VersaoLayout)comboLayout.getSelectedItem()).codigo)));
		buf.append("</faturamentoEletronico>");
		return buf.toString();
	}
	
}
