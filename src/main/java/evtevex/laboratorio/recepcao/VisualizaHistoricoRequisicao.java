/*
 * Lists the saved logs of one requisition whose rlo_tipo is "D", newest first, in a modal dialog.
 * The constructor loads them at once. Each row shows the supplement number, date and user, plus
 * the exam codes read from the log's XML. The row also carries the log bean itself in an extra
 * fifth value with no header. Pressing Visualizar or double-clicking a row reads that bean back
 * and opens it in an AbrirRequisicao dialog.
 */
package evtevex.laboratorio.recepcao;

import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.model.bean.recepcao.RequisicaoLogBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.recepcao.RequisicaoLogService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VisualizaHistoricoRequisicao extends JDialog implements ActionListener {

	/**
	 * This is the index of the fifth value in each row, which is the RequisicaoLogBean passed to
	 * addLine after the four visible columns.
	 */
	private static final int COLUNA_OBJETO = 4;

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private ModeloGridTable modeloHistorico = new ModeloGridTable(new String[] { "Suplemento", "Data", "Usuário", "Exames" });
	private JTable tableHistorico = new JTable(modeloHistorico);
	private JScrollPane scrollHistorico = new JScrollPane(tableHistorico);

	private JButton buttonVisualizar = new JButton("Visualizar");
	private JButton buttonCancelar = new JButton("Cancelar");

	private RequisicaoLogService requisicaoLogService = new RequisicaoLogService();

	/**
	 * visualizarHistorico casts this owner to Frame, so opening a log needs a Frame owner.
	 */
	private Window owner = null;
	private GlassPaneMensagem glassPaneMensagem = null;

	/**
	 * This holds the same list the service returned. preencheDadosLogs sorts it in place, so
	 * getListaLogs returns it newest first. It stays null if the service threw.
	 */
	private ArrayList<RequisicaoLogBean> listaLogs = null;

	public VisualizaHistoricoRequisicao(Window owner, String filial, String codigoRequisicao, GlassPaneMensagem glassPane) {
		super(owner, "Selecione o histórico");

		this.owner = owner;
		this.glassPaneMensagem = glassPane;

		setModal(true);
		montaTela();
		// Runs after montaTela, so the table and model exist before any rows are added.
		buscaLogs(filial, codigoRequisicao);
		setLocationRelativeTo(owner);
	}

	private void montaTela() {
		setSize(700, 300);
		setResizable(false);
		setLayout(new BorderLayout());
		add(scrollHistorico, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);

		modeloHistorico.setColumnSize(new int[] { 100, 100, 100, 0 }, tableHistorico);

		buttonVisualizar.setMnemonic('V');
		buttonVisualizar.addActionListener(this);
		panelBotoes.add(buttonVisualizar);

		buttonCancelar.setMnemonic('C');
		buttonCancelar.addActionListener(this);
		panelBotoes.add(buttonCancelar);

		// LISTENER DA TABLE PARA CONTROLAR BOTAO HABILITADO
		tableHistorico.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Visualizar is enabled only while a row is selected.
				controlaCampos();
			} // fim do metodo valueChanged
		}); // fim da classe interna
		// LISTENER DA TABLE PARA CONTROLAR ABRIR A REQUISICAO SALVA
		tableHistorico.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only double clicks open the log. Single clicks just select the row.
				if (e.getClickCount() == 2) {
					visualizarHistorico();
				}
			}
		});
	}

	private void controlaCampos() {
		int row = tableHistorico.getSelectedRow();
		buttonVisualizar.setEnabled(row >= 0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonVisualizar) {
			visualizarHistorico();
		} else if (e.getSource() == buttonCancelar) {
			// Cancelling only hides the dialog, so the instance and its loaded list stay available
			// to the caller.
			setVisible(false);
		}
	}

	private void visualizarHistorico() {
		// BUSCA O BEAN COM O XML
		int row = tableHistorico.getSelectedRow();
		// With no row selected, getSelectedRow gives -1 and nothing opens.
		if (row < 0) {
			return;
		}
		RequisicaoLogBean bean = (RequisicaoLogBean) modeloHistorico.getValueAt(row, COLUNA_OBJETO);

		// CHAMA O DIALOGO PARA VISUALIZAR A REQUISICAO SALVA
		AbrirRequisicao janela = new AbrirRequisicao((Frame) owner, glassPaneMensagem, true);
		janela.setXml(bean);
		janela.setVisible(true);
	}

	private void buscaLogs(String codigoFilial, String codigoRequisicao) {
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", codigoFilial);
		chaves.put("req_codigo", codigoRequisicao);
		chaves.put("rlo_tipo", "D");

		try {
			listaLogs = requisicaoLogService.getBeans(chaves);

			preencheDadosLogs(listaLogs);
		} catch (ThreadDaoException e) {
			// Only ThreadDaoException is caught. In that case the table stays empty and listaLogs
			// keeps its earlier value.
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar logs.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	private void preencheDadosLogs(ArrayList<RequisicaoLogBean> listaLogs) {
		// The model is cleared so that a reload does not keep older rows.
		modeloHistorico.clear();

		if (listaLogs != null) {
			Collections.sort(listaLogs);
			// Sorting by the beans' natural order and then reversing the list gives descending
			// order.
			Collections.reverse(listaLogs);

			for (int i = 0; i < listaLogs.size(); i++) {
				RequisicaoLogBean aux = listaLogs.get(i);

				StringUtil.getValor(aux.getXml(), "requisicao");
				// Splits the content of the "exames" element into its "exame" elements, then each
				// of those into "campo" elements, each with a "nome" and a "valor".
				String[] xmlExame = StringUtil.getValores(StringUtil.getValor(aux.getXml(), "exames"), "exame");

				StringBuilder codigo = new StringBuilder();

				for (int j = 0; j < xmlExame.length; j++) {
					String[] campos = StringUtil.getValores(xmlExame[j], "campo");

					for (int k = 0; k < campos.length; k++) {
						String nome = StringUtil.getValor(campos[k], "nome");
						String valor = StringUtil.getValor(campos[k], "valor");

						// Only fields named exa_codigo count, and blank values are skipped. For
						// example, two exams with codes A1 and B2 give "A1, B2".
						if (nome.equalsIgnoreCase("exa_codigo")) {
							// Coloca o codigo do exame se não estiver em branco
							if (!Funcoes.textoVazio(valor.trim())) {
								codigo.append(valor.trim());
								if (j < xmlExame.length - 1) {
									codigo.append(", ");
								}
							}
						}
					}
				}

				// A log without any exam code produces no row. The supplement is prefixed with
				// "s", so supplement 3 shows as "s3", and the date is formatted as dd/MM/yyyy
				// HH:mm.
				if (aux != null && !Funcoes.textoVazio(codigo.toString())) {
					modeloHistorico.addLine(new Object[] { "s" + aux.getNrSuplemento(),
							Funcoes.formataData("dd/MM/yyyy HH:mm", aux.getDataHora()), aux.getUsuario().getCodigo(), codigo.toString(), aux });
				}
			}
		}
	}

	public ArrayList<RequisicaoLogBean> getListaLogs() {
		return listaLogs;
	}
}
