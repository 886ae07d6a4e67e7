/*
 * Modal dialog that asks for a transaction code, looks up the exam appointment for it through
 * RequisicaoService using the default filial's access key, and keeps the returned TAgeExa for the
 * caller. The constructors end with setVisible(true) on a modal dialog, so novaInstancia returns
 * only after the dialog closes. The caller then reads getAgeExa and the inherited ok flag. A null
 * response or a null result clears the field and keeps the dialog open for another try.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.resultados.IntegracaoIDSSaude;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tempuri.IDSIntLab___ConsultarAgendamentoExamesResponse;
import org.tempuri.TAgeExa;

public class DialogoTransacaoIds extends AbstractDialogoOKCancelar {

	private TTextField textFiledlTransacao = new TTextField(100, TTextField.INTEIRO);
	private TAgeExa tageExa = null;
	private String xmlRetorno = null;

	/**
	 * Returns null when the parent is neither a Frame nor a Dialog; otherwise the returned dialog
	 * has already been shown and closed.
	 */
	public static DialogoTransacaoIds novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new DialogoTransacaoIds( (Frame) pai, "Informe a transação" +
											" - Integração IDS Saúde");
		} else if (pai instanceof Dialog) {
			return new DialogoTransacaoIds( (Dialog) pai, "Informe a transação" +
											" - Integração IDS Saúde");
		}
		return null;
	}

	public DialogoTransacaoIds(Dialog pai, String titulo) {
		super(pai, titulo);
		montarTela(pai);
	}

	public DialogoTransacaoIds(Frame pai, String titulo) {
		super(pai, titulo);
		montarTela(pai);
	}

	private void montarTela(Component pai) {
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new BorderLayout());
		panelCentral.add(new JScrollPane(textFiledlTransacao), BorderLayout.CENTER);
		ScreenUtil.requisitarFoco(textFiledlTransacao);
		textFiledlTransacao.setBorder(null);
		setResizable(false);
		setModal(true);
		setSize(new Dimension(400, 95));
		setLocationRelativeTo(pai);
		setUsuarioPodeCancelar(true);
		// Blocks here until the modal dialog is disposed, so code after construction sees the
		// final result.
		setVisible(true);
	}

	public String getTransacao() {
		return textFiledlTransacao.getText();
	}

	/**
	 * Blank input shows an error, refocuses the field and returns false, so actionPerformed stops
	 * before calling the service.
	 */
	protected boolean acaoOk() {
		if (Funcoes.textoVazio(textFiledlTransacao.getText())) {
			Funcoes.mensagem(this, "O código da transação deve ser informado.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textFiledlTransacao);
			return false;
		}
		return true;
	}

	public TAgeExa getAgeExa() {
		return this.tageExa;
	}

	public void actionPerformed(ActionEvent e) {
		Object origem = e.getSource();
		if (origem == buttonOK || origem == buttonCancelar) {
			ok = origem == buttonOK;
			// Cancel closes the dialog only when cancelling is allowed; otherwise the click is
			// ignored.
			if (!ok && isUsuarioPodeCancelar()) {
				acaoCancelar();
				dispose();
			} else if (ok && acaoOk()) {
				ok = (origem == buttonOK);
				IDSIntLab___ConsultarAgendamentoExamesResponse response = new RequisicaoService()
						.consultarAgendamentoIDS(getChaveAcesso(), getTransacao());
				// Without a response the field is cleared and refocused so the user can type
				// another code while the dialog stays open.
				if (response == null) {
					this.textFiledlTransacao.clear();
					ScreenUtil.requisitarFoco(this.textFiledlTransacao);
					ok = false;
					return;
				}
				tageExa = response.getResult();
				if (tageExa != null) {
					// A RECEPCIONADO situation, in any letter case, and any other non-null result
					// both close the dialog with ok still true, so callers must inspect
					// getAgeExa().getSituacao() to tell them apart.
					if (tageExa.getSituacao().equalsIgnoreCase("RECEPCIONADO")) {
						ok = true;
						this.dispose();
					} else {
						this.dispose();
					}
				} else {
					this.textFiledlTransacao.clear();
					ScreenUtil.requisitarFoco(this.textFiledlTransacao);
					ok = false;
				}
			}
		}
	}

	private String getChaveAcesso() {
		return IntegracaoIDSSaude.getChaveAcessoIds(Variaveis.filialPadrao, ParametrosGerais.getConfiguracaoIntegracaoIDS());
	}

	public String getTextFiledlTransacao() {
		return this.textFiledlTransacao.getText();
	}

	public String getXMLRetorno() {
		return xmlRetorno;
	}

}
