/*
 * Provides a protocol configuration window for one laboratory. It builds on an inherited dialog,
 * using its central panel and its lot and code text fields. novaInstancia picks the Frame or
 * Dialog constructor from the owner's runtime type. iniciar lays out the two labelled fields and
 * shows the window. getXML and setXML move the two field values to and from a solucao element.
 */
package evtevex.laboratorio.util.parsers.solucao;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.pardini.ConfiguradorProtocoloHPardini;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;

public class ConfiguradorProtocoloSolucao extends ConfiguradorProtocoloHPardini {
	/**
	 * Returns null when owner is neither a Frame nor a Dialog, including when owner is null, so
	 * callers must check the result.
	 */
	public static AbstractConfiguradorProtocolo novaInstancia(final Object owner, final String codigoLaboratorio, final String filial) {
		if (owner instanceof Frame) {
			return new ConfiguradorProtocoloSolucao(
				(Frame) owner, "Laboratório Solução", codigoLaboratorio, filial
			);
		} else
		if (owner instanceof Dialog) {
			return new ConfiguradorProtocoloSolucao(
				(Dialog) owner, "Laboratório Solução", codigoLaboratorio, filial
			);
		}
		return null;
	}
	
	public ConfiguradorProtocoloSolucao(final Frame owner, final String title, final String codigoLaboratorio, final String filial) {
		super(owner, title, codigoLaboratorio, filial);
	}
	public ConfiguradorProtocoloSolucao(final Dialog owner, final String title, final String codigoLaboratorio, final String filial) {
		super(owner, title, codigoLaboratorio, filial);
	}

	@Override
	public void iniciar() {
		this.getPanelCentral().setLayout(new GridBagLayout());
		this.getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));

		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = new Insets(1, 1, 1, 1);

		// Labels sit in column 0 and fields in column 1. Every row reuses one constraints object
		// and changes only gridx and gridy, so fill, insets, weights and span carry over to each
		// cell.
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0.5;
		cons.weighty = 0.5;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		this.getPanelCentral().add(ComponenteFactory.novoJLabel("Lote atual:",new Dimension(85,20)),cons);
		cons.gridx = 1;
		textLote.setPreferredSize(new Dimension(100,20));
		textLote.setMinimumSize(new Dimension(100,20));
		// The lot field shows "0" until setXML loads a saved value.
		textLote.setText("0");
		this.getPanelCentral().add(textLote, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		this.getPanelCentral().add(ComponenteFactory.novoJLabel("Código:",new Dimension(850,20)),cons);
		cons.gridx = 1;
		textCodigo.setPreferredSize(new Dimension(100,20));
		textCodigo.setMinimumSize(new Dimension(100,20));
		this.getPanelCentral().add(textCodigo,cons);

		// pack lays out the components first; setSize then replaces the packed size with a fixed
		// 280 by 130 window before it is centred.
		pack();
		setSize(new Dimension(280,130));
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textLote);
	}

	@Override
	public String getXML() {
		StringBuilder bui = new StringBuilder("<solucao>");
		bui.append(StringUtil.getTag("codigoLote",textLote.getText()));
		bui.append(StringUtil.getTag("codigoProtocolo",textCodigo.getText()));
		return bui.append("</solucao>").toString();
	}

	@Override
	public void setXML(String xml,boolean verificarMaiorLote) {
		// A null xml leaves both fields as they are. Otherwise the solucao element's content is
		// taken first, and each field is read from it by the same tag names getXML writes.
		if (xml != null) {
			xml = StringUtil.getValor(xml,"solucao");
			textLote.setText(StringUtil.getValor(xml,"codigoLote"));
			textCodigo.setText(StringUtil.getValor(xml,"codigoProtocolo"));
		}
	}
}
