/*
 * Shows a fixed-size modal dialog with only an OK button and a read-only text area. The area holds
 * either a beneficiary's eligibility data or a refusal message. Callers fill the data through the
 * setters and then call adicionaReciboPanel, which reads the values back into one text block;
 * adicionaRetornoNegativo puts a given reason in the area instead. novaInstancia picks the Frame
 * or Dialog constructor from the owner's runtime type and returns null for any other owner.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.TTextAreaDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * 
 * Exibe uma mensagem personalizada sobre a elegibilidade
 *
 */
public class ReciboElegibilidade extends AbstractDialogoOKCancelar {
	
	
	JTextArea textArea = new JTextArea(new TTextAreaDocument(300));
	
	private String recibo = "";
	/**
	 * Each value starts as an empty string, so a value not set before adicionaReciboPanel shows as
	 * blank after its label. Setting a value to null makes "null" appear instead.
	 */
	private String nomeBeneficiario = "";
	private String numeroCarteira = "";
	private String viaCarteira = "";
	private String dataValidade = "";
	private String nomePlano = "";
	private String plano = "";


	public static ReciboElegibilidade novaInstancia(Object pai) {		
		if (pai instanceof Frame) {
			return new ReciboElegibilidade((Frame) pai, "Recibo de Elegibilidade");
		} else if (pai instanceof Dialog) {
			return new ReciboElegibilidade((Dialog) pai, "Recibo de Elegibilidade");
		} else {
			return null;
		}
	}

	public ReciboElegibilidade(Dialog pai, String titulo) {
		super(pai, titulo);
		montarTela(pai);
	}

	public ReciboElegibilidade(Frame pai, String titulo) {
		super(pai, titulo);
		montarTela(pai);
	}

	/**
	 * Places the text area across the whole central panel and centres the dialog over pai. Both
	 * constructors call it after the base dialog has been set up.
	 */
	private void montarTela(Component pai) {
		
		JPanel p = getPanelCentral();
		p.setLayout(new BorderLayout());
		p.add(textArea, BorderLayout.CENTER);
		
		setResizable(false);
		setModal(true);
		setSize(new Dimension(470, 200));
		setLocationRelativeTo(pai);
		// Cancelling is turned off twice: the button is hidden, and the base dialog is told that
		// the user may not cancel. OK is then the only visible button.
		getBotaoCancelar().setVisible(false);
		setUsuarioPodeCancelar(false);
	}

	/**
	 * Builds six labelled lines from the current getters, for example "Plano:" followed by the
	 * value of plano. The result overwrites any text already in the area.
	 */
	public void adicionaReciboPanel() {
		StringBuilder buf = new StringBuilder();
		buf.append("Nome beneficiário:       ").append(getNomeBeneficiario());
		buf.append("\nNúmero da carteira:     ").append(getNumeroCarteira());	
		buf.append("\nVia da Carteira:            ").append(getViaCarteira());
		buf.append("\nData de validade:         ").append(getDataValidade());	
		buf.append("\nNome Plano:                ").append(getNomePlano());
		buf.append("\nPlano:                          ").append(getPlano());
		textArea.setText(buf.toString());
		textArea.setEditable(false);
	}
	
	/**
	 * Replaces the whole text with the given reason; the eligibility values stored in the fields
	 * stay as they are.
	 */
	public void adicionaRetornoNegativo(String motivoNegativo) {
		textArea.setText(motivoNegativo);
		textArea.setEditable(false);
	}
	
	/**
	 * Returning true accepts OK without any check.
	 */
	@Override
	protected boolean acaoOk() {
		return true;
	}

	public String getRecibo() {
		return recibo;
	}


	public void setRecibo(String recibo) {
		this.recibo = recibo;
	}


	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}


	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}


	public String getNumeroCarteira() {
		return numeroCarteira;
	}


	public void setNumeroCarteira(String numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}


	public String getViaCarteira() {
		return viaCarteira;
	}


	public void setViaCarteira(String viaCarteira) {
		this.viaCarteira = viaCarteira;
	}


	public String getDataValidade() {
		return dataValidade;
	}


	public void setDataValidade(String dataValidade) {
		this.dataValidade = dataValidade;
	}


	public String getNomePlano() {
		return nomePlano;
	}


	public void setNomePlano(String nomePlano) {
		this.nomePlano = nomePlano;
	}


	public String getPlano() {
		return plano;
	}


	public void setPlano(String plano) {
		this.plano = plano;
	}
	
	

}
