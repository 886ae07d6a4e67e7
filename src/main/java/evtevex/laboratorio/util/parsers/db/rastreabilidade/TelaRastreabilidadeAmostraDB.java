/*
 * Shows the tracking history of a DB lab sample as HTML text in a modal dialog with a single
 * Fechar button. Construction lays out the screen. Callers then pass a list of tracking beans to
 * setRastreabilidade, which rebuilds all of the HTML, one block per entry, reformats the
 * timestamps and moves focus to the scroll pane.
 */
package evtevex.laboratorio.util.parsers.db.rastreabilidade;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.loteexterno.LoteExternoRequisicaoRastreioBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class TelaRastreabilidadeAmostraDB extends AbstractDialogoOKCancelar {

	private JPanel panelRastro = new JPanel();
	private JTextPane lista = new JTextPane();
	private JScrollPane scroll = new JScrollPane(lista);

	/**
	 * Any owner that is not a Dialog, null included, is cast to Frame. An object of another type
	 * makes this throw ClassCastException instead of returning null.
	 */
	public static TelaRastreabilidadeAmostraDB novaInstancia(Object pai, String titulo) {

		if (pai instanceof Dialog)
			return new TelaRastreabilidadeAmostraDB((Dialog) pai, titulo);

		return new TelaRastreabilidadeAmostraDB((Frame) pai, titulo);
	}

	public TelaRastreabilidadeAmostraDB(Dialog pai, String titulo) {
		super(pai, titulo);

		montaTela();
	}

	public TelaRastreabilidadeAmostraDB(Frame pai, String titulo) {
		super(pai, titulo);

		montaTela();
	}

	/**
	 * Hides Cancelar and relabels OK, which leaves one button to close the dialog; the dialog is
	 * centred on the main Laboratorio window.
	 */
	private void montaTela() {

		this.setModal(true);
		getBotaoCancelar().setVisible(false);
		getBotaoOK().setText("Fechar");
		setSize(new Dimension(380, 500));
		setLocationRelativeTo(Laboratorio.getInstancia());

		getPanelCentral().setLayout(new BorderLayout());
		// The HTML content type is needed so the tags built in setRastreabilidade render instead
		// of showing as text.
		lista.setContentType("text/html");

		getPanelCentral().add(scroll, BorderLayout.CENTER);
	}

	public void setRastreabilidade(List<LoteExternoRequisicaoRastreioBean> listaRastro) {

		// Clearing first means a reused dialog shows a blank pane, not the previous sample, when
		// the new list is empty.
		lista.setText("");

		if (this.possuiRastreio(listaRastro)) {

			StringBuilder buf = new StringBuilder();
			buf.append("<html>");

			for (LoteExternoRequisicaoRastreioBean rastreio : listaRastro) {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				try {
					// Timestamps are read in yyyy-MM-dd HH:mm:ss form and handed to
					// Funcoes.formataData with the dd/MM/yyyy HH:mm:ss pattern. If the status time
					// fails to parse, nothing is appended for this entry.
					String dataConsultado = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", sdf.parse(rastreio.getDataHoraStatus()));
					buf.append("<b>Consultado em:</b> ").append(dataConsultado).append("<br>");
					buf.append("<html><b>N° Atendimento DB:</b> ").append(rastreio.getOrigemPedido()).append("<br>");

					String dataHoraPedido = rastreio.getDataHoraPedido();
					String data = "";

					// An empty request time is shown as a blank value rather than parsed, so it
					// raises no ParseException.
					if (!StringUtil.isEmpty(dataHoraPedido))
						data = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", sdf.parse(dataHoraPedido));

					buf.append("<html><b>Data/Hora Pedido:</b> ").append(data).append("<br>");
					buf.append("<html><b>Sequência Exame DB:</b> ").append(rastreio.getSequencialExame()).append("<br>");
					// A null status text is shown as blank.
					buf.append("<html><b>Status no DB:</b> ").append(rastreio.getCodigoStatusTexto() != null ? rastreio.getCodigoStatusTexto() : "").append("<br>");
					buf.append("<html><b>Descrição:</b> ").append(rastreio.getDescricaoStatus()).append("<br>");
					buf.append("<br>");
				} catch (ParseException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "setRastreabilidade ");
				}
			}

			buf.append("</html>");
			lista.setText(buf.toString());
		}

		ScreenUtil.requisitarFoco(scroll);
	}

	/**
	 * Precondition: listaRastro must not be null, since size() is called on it directly.
	 */
	private boolean possuiRastreio(List<LoteExternoRequisicaoRastreioBean> listaRastro) {
		return listaRastro.size() > 0;
	}
}
