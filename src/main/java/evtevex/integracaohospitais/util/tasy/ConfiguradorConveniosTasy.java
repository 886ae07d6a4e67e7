/*
 * Dialog for setting the Tasy convênio code used by a hospital integration, read from and written
 * back to a small XML fragment. Both constructors pass the XML to the superclass and drop it
 * unless its protocolo matches Tasy. They then call montaTela, which fills the numeric field from
 * the codigo inside xmlconveniohospital. getXmlIntegracaoHospital rebuilds that fragment from the
 * field's current value, and acaoOk accepts any input.
 */
package evtevex.integracaohospitais.util.tasy;

import evtevex.integracaohospitais.util.AbstractConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfiguradorConveniosTasy extends AbstractConfiguradorConveniosIntegracaoHospital {

	private TTextField textConvenio = new TTextField(6, TTextField.INTEIRO);
	private JLabel labelConvenio = new JLabel("Convênio:");

	/**
	 * Picks the constructor by the parent's type. A parent that is neither a Frame nor a Dialog,
	 * null included, yields null.
	 */
	public static ConfiguradorConveniosTasy novaInstancia(Object pai, String xmlIntegracaoHospital) {
		if (pai instanceof Frame) {
			return new ConfiguradorConveniosTasy((Frame) pai, xmlIntegracaoHospital);
		} else if (pai instanceof Dialog) {
			return new ConfiguradorConveniosTasy((Dialog) pai, xmlIntegracaoHospital);
		}
		return null;
	}

	public ConfiguradorConveniosTasy(Dialog pai, String xmlIntegracaoHospital) {
		super(pai, "Configuração convênios do Tasy", xmlIntegracaoHospital);
		if (!Funcoes.textoVazio(xmlIntegracaoHospital)) {
			String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
			// Keeps the XML only when its protocolo tag names Tasy, ignoring case. Another
			// protocol sets the field to null, so the code field opens blank. An empty XML skips
			// this check entirely.
			if (!Funcoes.textoVazio(protocolo) && protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.TASY.getNome())) {
				this.xmlIntegracaoHospital = xmlIntegracaoHospital;
			} else {
				this.xmlIntegracaoHospital = null;
			}
		}
		montaTela();
	}

	public ConfiguradorConveniosTasy(Frame pai, String xmlIntegracaoHospital) {
		super(pai, "Configuração Tasy", xmlIntegracaoHospital);
		if (!Funcoes.textoVazio(xmlIntegracaoHospital)) {
			String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
			if (!Funcoes.textoVazio(protocolo) && protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.TASY.getNome())) {
				this.xmlIntegracaoHospital = xmlIntegracaoHospital;
			} else {
				this.xmlIntegracaoHospital = null;
			}
		}
		montaTela();
	}

	private void montaTela() {
		JPanel painelCentral = getPanelCentral();
		painelCentral.setLayout(new GridBagLayout());
		textConvenio.setMinimumSize(new Dimension(70, 20));
		textConvenio.setPreferredSize(new Dimension(70, 20));
		if (xmlIntegracaoHospital != null) {
			String aux = StringUtil.getValor(xmlIntegracaoHospital, "xmlconveniohospital");
			String codigoConvenio = StringUtil.getValor(aux, "codigo");
			textConvenio.setText(codigoConvenio);
		}
		// Column 0 holds the label and column 1 the field. The empty label in column 2 takes all
		// spare width through weightx 1.0, which keeps the pair at the left.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0;
		c.insets = new Insets(1, 5, 0, 0);
		// The mnemonic together with setLabelFor lets the o key combination move focus to the code
		// field.
		labelConvenio.setDisplayedMnemonic('o');
		labelConvenio.setLabelFor(textConvenio);
		painelCentral.add(labelConvenio, c);
		c.gridx++;
		painelCentral.add(textConvenio, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		painelCentral.add(new JLabel(), c);
		setResizable(false);
		setSize(new Dimension(250, 120));
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textConvenio);
	}

	/**
	 * Blank text gives null. Text that is not a valid int makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public Integer getCodigoConvenio() {
		String valor = textConvenio.getText();
		if (!Funcoes.textoVazio(valor)) {
			return Integer.parseInt(valor);
		}
		return null;
	}

	@Override
	public boolean acaoOk() {
		return true;
	}

	@Override
	public String getXmlIntegracaoHospital() {
		// For code 42 this yields <xmlconveniohospital><protocolo>, then the TASY name, then
		// </protocolo><codigo>42</codigo></xmlconveniohospital>. A blank field returns null
		// instead.
		if (getCodigoConvenio() != null) {
			StringBuilder buf = new StringBuilder();
			buf.append("<").append("xmlconveniohospital").append(">");
			buf.append("<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.TASY.getNome())
					.append("</").append("protocolo").append(">");
			buf.append("<").append("codigo").append(">").append(getCodigoConvenio()).append("</").append("codigo")
					.append(">");
			buf.append("</").append("xmlconveniohospital").append(">");
			return buf.toString();
		}
		return null;
	}
}
