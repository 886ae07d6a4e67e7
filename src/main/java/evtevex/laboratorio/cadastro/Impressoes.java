/*
 * OK/Cancel dialog, built on AbstractDialogoOKCancelar, that offers ten printout options as
 * checkboxes in one column; callers preset each box through its setter, show the dialog, and read
 * the choices back with the matching getter. Both constructors hand the parent to the base class
 * and then build the panel, and novaInstancia picks the constructor from the runtime type of the
 * parent.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class Impressoes extends AbstractDialogoOKCancelar {
	
	private JCheckBox checkComprovante = new JCheckBox("Comprovante de coleta");
	private JCheckBox checkRecibo = new JCheckBox("Recibo");
	private JCheckBox checkAnexo = new JCheckBox("Anexo de faturamento");
	private JCheckBox checkCapa = new JCheckBox("Capa");
	private JCheckBox checkProtocolo = new JCheckBox("Protocolo de destino");
	private JCheckBox checkAnexoCobranca = new JCheckBox("Anexo de cobrança");
	private JCheckBox checkGuia = new JCheckBox("Guia");
	private JCheckBox checkEtiquetaColeta = new JCheckBox("Etiqueta Coleta");
	private JCheckBox checkEtiquetaTriagem = new JCheckBox("Etiqueta Triagem");
	private JCheckBox checkTermoConsentimento = new JCheckBox("Termo de Consentimento");
	
	
	/**
	 * Returns null when the parent is neither a Frame nor a Dialog, a null parent included, so
	 * callers must check the result before using it.
	 */
	public static Impressoes novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new Impressoes((Frame)pai, "Impressões");
		}
		if (pai instanceof Dialog) {
			return new Impressoes((Dialog)pai, "Impressões");
		}
		
		return null;
	}
	
	public Impressoes(Frame pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}
	
	public Impressoes(Dialog pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}
	
	
	private void iniciar() {
		// The size is fixed at 230 by 310 and resizing is off, so the window does not grow when
		// rows are added.
		setSize(new Dimension(230, 310));
		setResizable(false);
		JPanel p = getPanelCentral();
		p.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		// Every row shares these constraints except gridy, which grows by one per box; horizontal
		// fill with weightx 1 stretches each box to the panel width.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		p.add(checkComprovante, c);
		
		c.gridy ++;
		p.add(checkRecibo, c);
		
		c.gridy ++;
		// The on-screen order, with Capa before Anexo, differs from the field order; only this
		// gridy sequence decides what the user sees.
		p.add(checkCapa, c);
		
		c.gridy ++;
		p.add(checkAnexo, c);
		
		c.gridy ++;
		p.add(checkProtocolo, c);
		
		c.gridy ++;
		p.add(checkAnexoCobranca, c);
		
		c.gridy ++;
		p.add(checkGuia, c);
		
		c.gridy ++;
		p.add(checkEtiquetaColeta, c);

		c.gridy ++;
		p.add(checkEtiquetaTriagem, c);
	
		c.gridy ++;
		p.add(checkTermoConsentimento, c);
		
		
	}
	
	/**
	 * Each getter reads the current selection of its box, so calling it after the dialog closes
	 * returns what the user left checked.
	 */
	public boolean getGuia() {
		return checkGuia.isSelected();
	}
	
	public boolean getEtiquetaColeta() {
		return checkEtiquetaColeta.isSelected();
	}
	
	public boolean getEtiquetaTriagem() {
		return checkEtiquetaTriagem.isSelected();
	}
	
	public boolean getComprovante() {
		return checkComprovante.isSelected();
	}
	
	public boolean getAnexo() {
		return checkAnexo.isSelected();
			
	}
	
	public boolean getCapa() {
		return checkCapa.isSelected();
	}
	
	public boolean getRecibo() {
		return checkRecibo.isSelected();
	}
	
	public boolean getProtocolo() {
		return checkProtocolo.isSelected();
	}
	
	public boolean getAnexoCobranca() {
		return checkAnexoCobranca.isSelected();
	}
	
	public boolean getTermoConsentimento() {
		return checkTermoConsentimento.isSelected();
	}
	
	/**
	 * Setters only change the check state of the box; they do not disable or hide it.
	 */
	public void setTermoConsentimento(boolean b) {
		checkTermoConsentimento.setSelected(b);
	}
	
	public void setComprovante(boolean b) {
		checkComprovante.setSelected(b);
	}
	
	public void setAnexo(boolean b) {
		checkAnexo.setSelected(b);
	}
	
	public void setCapa(boolean b) {
		checkCapa.setSelected(b);
	}
	
	public void setRecibo(boolean b) {
		checkRecibo.setSelected(b);
	}
	
	public void setProtocolo(boolean b) {
		checkProtocolo.setSelected(b);
	}
	
	public void setAnexoCobranca(boolean b) {
		checkAnexoCobranca.setSelected(b);
	}
	
	public void setGuia(boolean b) {
		checkGuia.setSelected(b);
	}
	
	public void setEtiquetaColeta(boolean b) {
		checkEtiquetaColeta.setSelected(b);
	}
	
	public void setEtiquetaTriagem(boolean b) {
		checkEtiquetaTriagem.setSelected(b);
	}
}
