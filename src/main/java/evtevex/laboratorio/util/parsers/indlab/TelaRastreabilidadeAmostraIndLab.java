/*
 * Modal dialog that shows the batch file name recorded for one request, exam and material. Callers
 * get it from novaInstancia, which uses the Dialog constructor when the parent is a Dialog and
 * casts anything else to Frame, then call setRastreabilidade to look up and display the name. Both
 * constructors create the text pane and scroll pane before montaTela, which needs them.
 */
package evtevex.laboratorio.util.parsers.indlab;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.dao.integracaolaboratorioexterno.LoteExternoRequisicaoRastreioDao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class TelaRastreabilidadeAmostraIndLab extends AbstractDialogoOKCancelar {

	private JPanel panelRastro;
	private JTextPane lista;
	private JScrollPane scroll;

	public static TelaRastreabilidadeAmostraIndLab novaInstancia(Object pai, String titulo) {
		if (pai instanceof Dialog) {
			return new TelaRastreabilidadeAmostraIndLab((Dialog) pai, titulo);
		}
		return new TelaRastreabilidadeAmostraIndLab((Frame) pai, titulo);
	}

	public TelaRastreabilidadeAmostraIndLab(Dialog pai, String titulo) {
		super(pai, titulo);

		panelRastro = new JPanel();
		lista = new JTextPane();
		scroll = new JScrollPane(lista);

		montaTela();
	}

	public TelaRastreabilidadeAmostraIndLab(Frame pai, String titulo) {
		super(pai, titulo);

		panelRastro = new JPanel();
		lista = new JTextPane();
		scroll = new JScrollPane(lista);

		montaTela();
	}

	/**
	 * Hides the cancel button so OK is the only action, sizes the window to 300 by 200 and centres
	 * it on the Laboratorio main window; the pane renders HTML and is read-only.
	 */
	private void montaTela() {
		setModal(true);
		getBotaoCancelar().setVisible(false);
		setSize(new Dimension(300, 200));
		setLocationRelativeTo(Laboratorio.getInstancia());
		getPanelCentral().setLayout(new BorderLayout());

		lista.setContentType("text/html");
		lista.setEditable(false);

		getPanelCentral().add(scroll, "Center");
	}

	/**
	 * The pane is cleared first, so when the DAO finds no file name the dialog shows nothing
	 * rather than an earlier result.
	 */
	public void setRastreabilidade(String codigoFilial, String codigoRequisicao, String codigoExame, int codigoMaterial) {
		LoteExternoRequisicaoRastreioDao dao = new LoteExternoRequisicaoRastreioDao();
		String nomeArquivoLote = dao.buscaRastreabilidadeIndLab(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial);
		lista.setText("");
		if (!Funcoes.textoVazio(nomeArquivoLote)) {
			StringBuilder buf = new StringBuilder("<html>");
			buf.append("<b>Arquivo de Lote: </b> ").append(nomeArquivoLote).append("<br>");
			buf.append("</html>");
			lista.setText(buf.toString());
		}
		ScreenUtil.requisitarFoco(scroll);
	}

}
