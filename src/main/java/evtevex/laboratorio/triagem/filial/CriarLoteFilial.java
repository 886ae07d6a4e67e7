/*
 * Builds, in a Swing panel, a shipment lot of exams for a branch (filial). The operator adds
 * requisitions by tube label, by requisition code, through the search dialog or through the filter
 * dialog. Each requisition becomes a row of modReq whose hidden columns, laid out by campos, hold
 * its data plus two exam lists: exams still open for sending and exams shown only for reference.
 * Selecting a row loads those lists into the two exam tables, and the etiquetadigitada checkbox
 * marks which exams go into the lot. Saving writes the lot header, its requisition and exam links,
 * marks each exam as in transport, then prints the lot report and clears the screen, while the
 * salvandoLote flag switches between editing and idle and drives every button state.
 */
package evtevex.laboratorio.triagem.filial;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.relatorios.triagem.filial.RelatorioLoteEnviadoFilial;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.bean.triagem.LoteFilialBean;
import evtevex.model.bean.triagem.LoteFilialExameRequisicaoBean;
import evtevex.model.bean.triagem.LoteFilialRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.relatorio.Gerador;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.service.triagem.LoteFilialExameRequisicaoService;
import evtevex.service.triagem.LoteFilialRequisicaoService;
import evtevex.service.triagem.LoteFilialService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.Legenda;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Listens to its own buttons, to keys on its tables, field and buttons, and to row selection on
 * the requisition table; all working state sits in the three table models and the few flags below,
 * so each handler reads and writes modReq rows directly.
 */
public class CriarLoteFilial extends JPanel implements ActionListener,
		KeyListener, ListSelectionListener {

	/**
	 * Alias of the boolean computed in the exam query as "exr_datatransportesaida is not null"; an
	 * exam with this true is put in the view-only list instead of the list to send.
	 */
	private static final String EXA_EXPORTADO = "exa_exportado";
	private static final String EXA_SELECIONADO = "exa_transporte";
	/**
	 * Key that voltarExamesQueNaoSeraoExportados copies back into listaexames and that
	 * limparRequisicoesExportadas reads to decide which rows to keep.
	 */
	private static final String BACKUP_LISTA_EXAMES = "backup_lista_exames";
	/**
	 * Key under which getChave stores the padded filial plus requisition identifier of each row.
	 */
	private static final String COLUNA_CHAVE = "chave";
	/**
	 * Keys for the open exam list and for the Integer[] of grouped requisitions; both also appear
	 * in campos, so they are stored as hidden columns of modReq.
	 */
	private static final String CAMPO_LISTA_EXAMES = "listaexames";
	private static final String CAMPO_MULTIGUIAS = "multiguias";
	// colunas para a tabela de requisições
	private static final int COLUNA_REQUISICOES_FILIAL = 0;
	/**
	 * These indexes equal positions in campos; column 4 holds the Integer[] of the requisition's
	 * group, which adicionarRequisicao scans to refuse a code already covered by another row.
	 */
	private static final int COLUNA_REQUISICOES_REQUISICAO = 1;
	private static final int COLUNA_REQUISICOES_PACIENTE = 2;
	private static final int COLUNA_REQUISICOES_DATA = 3;
	private static final int COLUNA_REQUISICOES_MULTIGUIAS = 4;
	// colunas para a tabela de exames
	private static final int COLUNA_EXAMES_CODIGO = 0;
	private static final int COLUNA_EXAMES_DESCRICAO = 1;
	private static final int COLUNA_EXAMES_MATERIAL = 2;
	/**
	 * Column 3 of modExa is the checkbox bound to etiquetadigitada.
	 */
	private static final int COLUNA_EXAMES_SELECAO = 3;
	/**
	 * Index into campos, not into a visible table, giving the key "listaexamesnaoexportar" of the
	 * view-only exam list.
	 */
	private static final int COLUNA_OUTROS_NAO_EXPORTAR = 6;

	/**
	 * Result of verificaSituacaoRequisicao; any value other than REQ_OK makes adicionarRequisicao
	 * show a warning for that case and return -1.
	 */
	private enum SituacaoReq {
		REQ_OK, REQ_JA_ADICIONADA, REQ_NAO_CADASTRADA, NAO_CONTEM_EXAMES, EXAMES_JA_EXPORTADOS;
	}

	/**
	 * First entry of each colour array in Tipos, used both to paint exam rows and in the legend
	 * panel.
	 */
	private static final Color COR_TRANSPORTE = Tipos.COR_TRANSPORTE[0];
	private static final Color COR_FALTA_MATERIAL = Tipos.COR_FALTA_MATERIAL[0];
	private static final Color COR_RECOLETA = Tipos.COR_RECOLETA[0];
	private static final Color COR_REPETICAO = Tipos.COR_REPETICAO[0];
	private static final Color COR_A_COLETAR = Tipos.COR_A_COLETAR[0];
	/**
	 * Field width is the full tube label length, filial plus requisition plus tube digits,
	 * accepting integers only; the same sum is the threshold in trocaCodigo and
	 * buscarRequisicaoAoPerdeFoco.
	 */
	private TTextField textRequisicao = new TTextField(
			(ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais
						.getDigitosTuboTubo()), TTextField.INTEIRO);
	/**
	 * Icon-only button that opens the same requisition search as F2.
	 */
	private JButton buttonBuscaReq = ComponenteFactory.novoJButton(this, null,
			new Dimension(20, 20), true);
	private JButton buttonFiltrar = ComponenteFactory.novoJButton("Filtrar",
			'i', this);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	/**
	 * Created disabled; habilitarDesabilitarBotoes enables it only while editing and with at least
	 * one row.
	 */
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null, false);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar",
			'C', this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar",
			'F', this);
	private JTable tableReq;
	private JTable tableExa;
	private JTable tableOutrosExa;
	/**
	 * Only four headers are shown, but rows are added through RegToObj with one value per campos
	 * entry, so the remaining columns stay hidden and objectToReg reads them back by index.
	 */
	private ModeloGridTable modReq = new ModeloGridTable(new String[] { "Fil.",
		"Requisição", "Paciente", "Data" }) ;
	/**
	 * Constructor arguments pair a header with a Registro field; the "#" header is bound to
	 * etiquetadigitada.
	 */
	private ModeloResultSet modExa = new ModeloResultSet("Código",
			"exa_codigo", "Exame", "exa_descricao", "Mat.",
			"mco_abreviatura", "#", "etiquetadigitada") {
		// Only the selection checkbox can be edited; its value is the flag that gravarLote and
		// qtdeExamesSelecionados read.
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == COLUNA_EXAMES_SELECAO) {
				return true;
			}
			return false;
		}

		// Returning Boolean makes the JTable draw column 3 as a checkbox.
		@Override
		public Class getColumnClass(int c) {
			if (c == COLUNA_EXAMES_SELECAO) {
				return Boolean.class;
			}
			return super.getColumnClass(c);
		}
	};
	/**
	 * View-only exams with their situation code; renderizaTabela colours these rows.
	 */
	private ModeloResultSet modOutrosExa = new ModeloResultSet("Código",
			"exa_codigo", "Exame", "exa_descricao", "Mat.",
			"mco_abreviatura", "Sit.", "exr_situacao");
	/**
	 * Renderers keep per-row colours and hints by row index, so each is cleared together with its
	 * model whenever rows are reloaded.
	 */
	private CorTableCellRendererRequisicao rendererReq = CorTableCellRendererRequisicao.novaInstancia(4, 4, -1, 4);
	private CorTableCellRendererExames rendererExa = CorTableCellRendererExames.novaInstancia(0, -1, 0, 0);
	private CorTableCellRenderer rendererOutrosExa = CorTableCellRenderer.novaInstancia(0, -1, 0, 0);
	/**
	 * Holds the lot saved last so imprimirRelatorio can use its code; limpar sets it to null.
	 */
	private LoteFilialBean loteAux = new LoteFilialBean();
	/**
	 * Read once when the panel is built; when true, buscarRequisicaoAoPerdeFoco accepts only
	 * full-length tube labels.
	 */
	private boolean acessoAdicionarPorTubo = Acesso.getAcesso(getModuloAdicionarPorTubo());
	/**
	 * True while a lot is being assembled: set in iniciar and by Novo, cleared after a save or a
	 * confirmed cancel.
	 */
	private boolean salvandoLote;
	/**
	 * Out-flag of atualizaExameRequisicao; gravarLote resets it before each call and stops the
	 * save when it comes back true.
	 */
	private boolean erroAtualizacaoExame;

	/**
	 * The order defines modReq's column layout: 4 is multiguias, 5 listaexames, 6
	 * listaexamesnaoexportar, 13 chave and 26 req_urgente; reordering shifts the COLUNA_ constants
	 * and the urgent-field position given to the renderer.
	 */
	protected static final String[] campos = { "fil_codigo", "req_codigo",
		"pac_nome", "req_data", CAMPO_MULTIGUIAS, CAMPO_LISTA_EXAMES,
		"listaexamesnaoexportar", "med_nome", "pac_datanasc", "req_idade",
		"req_peso", "req_totpago", "req_obs", COLUNA_CHAVE, "pac_codigo",
		"req_anomes", "med_conselho", "pac_sexo", "req_total", "req_dum",
		"med_uf", "req_hora", "req_deveguia", "med_crm", "req_altura",
		"req_dclinicos", "req_urgente" };

	/**
	 * Static holder of the SQL built last, appended to error messages; it is shared by every
	 * instance.
	 */
	static String SQL;

	/**
	 * Builds the layout and enters editing mode through iniciar.
	 */
	public CriarLoteFilial() {
		iniciar();
	}

	/**
	 * Acesso relacionado à aba de Criar Lote, no submenu
	 */
	public static long getModuloAcesso() {
		// Parsing drops the leading zero, giving 301200100.
		return Long.parseLong("0301200100");
	}

	/**
	 * Acesso de adicionar as requisições por tubo
	 */
	public static long getModuloAdicionarPorTubo() {
		// Parsed to 301200101 and passed to Acesso.getAcesso when acessoAdicionarPorTubo is
		// initialised.
		return Long.parseLong("0301200101");
	}

	/**
	 * Dispatches on the event source; every branch falls through to habilitarDesabilitarBotoes, so
	 * the buttons always end matching salvandoLote.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonFechar) {
			// Fechar empties the parent container before hiding the panel.
			if (getParent() != null) {
				getParent().removeAll();
			}
			this.setVisible(false);
		}else if (o == buttonBuscaReq) {
			pesquisarRequisicao();
		}
		else if (o == buttonFiltrar) {
			// The factory may return null, in which case nothing happens.
			DialogoFiltroFilialTriagem dfe = DialogoFiltroFilialTriagem
					.novaInstancia(getTopLevelAncestor());
			if (dfe != null) {
				dfe.setVisible(true);
				if (dfe.getOk()) {
					// Each requisition picked in the filter is added with carregarMarcado true, so
					// its open exams start checked; a requisition is added only when
					// processarFuncaoNumeroTubo returns true for the field.
					for (Registro reg : dfe.getRequisicoesSelecionados()) {
						if (Funcoes.processarFuncaoNumeroTubo(null,
								textRequisicao)) {
							adicionarRequisicao(reg, "",
									reg.getInt("req_codigo"), true);
						}
					}
					// The table is refreshed once after the loop and the last row is selected,
					// which loads its exams.
					atualizarModeloRequisicoes();
					TableUtil.selecionarLinha(tableReq, tableReq.getRowCount()-1);
				}
			}
		} else if (o == buttonCancelar) {
			// A confirmed cancel leaves editing mode and clears all tables; declining changes
			// nothing.
			if (Funcoes.mensagem(this,
					"Deseja cancelar a criação de lote?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				salvandoLote = false;
				limpar();
			}
		}else if(o == buttonSalvar){
			gravarLote();
		}else if (o == buttonNovo){
			novoLote();
		}
		habilitarDesabilitarBotoes();
	}

	/**
	 * Clears both exam tables and their renderers first, so any selection other than exactly one
	 * row leaves them empty; keyReleased also calls this with null to reload after deleting an
	 * exam.
	 */
	public void valueChanged(ListSelectionEvent e) {
		rendererExa.limpar();
		modExa.limpar();
		rendererOutrosExa.limpar();
		modOutrosExa.limpar();
		if (tableReq.getSelectedRowCount() == 1
				&& tableReq.getSelectedRow() > -1) {
			// objectToReg rebuilds the row's Registro from its hidden columns, including both exam
			// lists.
			Registro reg = objectToReg(tableReq.getSelectedRow());
			if (reg != null) {
				modExa.addRegistros((Collection) reg
						.getValor(CAMPO_LISTA_EXAMES));
				modOutrosExa.addRegistros((Collection) reg
						.getValor(campos[COLUNA_OUTROS_NAO_EXPORTAR]));
				// Only the view-only table is coloured; the renderer of the table of exams to send
				// is just cleared.
				renderizaTabela(modOutrosExa, rendererOutrosExa);
				modExa.fireTableDataChanged();
				modOutrosExa.fireTableDataChanged();
			}
		}
	}

	// renderizando a tabela de outros exames
	private void renderizaTabela(ModeloResultSet modExa, CorTableCellRenderer renderer) {
		for (int i = 0; i < modExa.getRowCount(); i++) {
			renderer.setHintLinha(i,Tipos.tipoSituacaoExame(modExa.getRegistro(i).getString("exr_situacao")));
			if (modExa.getRegistro(i).getString("exr_situacao").equals("N")) {
				renderer.setHintLinha(i,"Exame já está em Transporte");
				renderer.setCorLinha(COR_TRANSPORTE, i);
			} else if (modExa.getRegistro(i)
					.getString("exr_situacao").equalsIgnoreCase("F")) {
				renderer.setCorLinha(COR_FALTA_MATERIAL, i);	
			} else if (modExa.getRegistro(i)
					.getString("exr_situacao").equalsIgnoreCase("R")) {
				renderer.setCorLinha(COR_RECOLETA, i);

			} else if (modExa.getRegistro(i)
					.getString("exr_situacao").equalsIgnoreCase("O")) {
				renderer.setCorLinha(COR_REPETICAO, i);

			} else if (modExa.getRegistro(i).getString("exr_situacao")
					.equalsIgnoreCase("T")) {
				renderer.setCorLinha(COR_A_COLETAR, i);
			}else if (Funcoes.textoVazio(modExa.getRegistro(i).getString(("exr_situacao")))) {
				renderer.setCorLinha(Color.white, i);

			}
		}
	}

	/**
	 * Handles Delete on either table, Enter or Tab for the tube field, F2 for search, and digit
	 * typing that redirects input into the tube field.
	 */
	public void keyReleased(KeyEvent e) {
		Object o = e.getSource();
		if (e.getSource() == tableReq && e.getKeyCode() == KeyEvent.VK_DELETE
				&& tableReq.getSelectedRowCount() > 0) {
			int[] indices = tableReq.getSelectedRows();
			String msn = indices.length == 1 ? "Deseja remover a requisição selecionada?"
					: "Deseja remover as requisições selecionadas?";
			if (Funcoes.mensagem(this, msn, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				for (int i = indices.length - 1; i > -1; i--) {
					modReq.removeLine(indices[i]);
				}
				atualizarModeloRequisicoes();
				// Selects the row that took the first removed row's place, or the last row if that
				// index is now past the end.
				TableUtil.selecionarLinha(tableReq, Math.min
						(indices[0], tableReq.getRowCount()-1));
			}
		} else if (e.getSource() == tableExa
				&& tableExa.getSelectedRow() >= 0 && e.getKeyCode() == KeyEvent.VK_DELETE) {
			if (Funcoes
					.mensagem(this, "Deseja remover o exame selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				// Removes from the selected requisition's open list by table row index, relying on
				// tableExa listing that list in the same order.
				int row = tableExa.getSelectedRow();
				int rowReq = tableReq.getSelectedRow();
				Registro req = objectToReg(rowReq);
				List<Registro> exames = (List) req.getValor(CAMPO_LISTA_EXAMES);
				exames.remove(row);
				// When the deleted exam was the only row, the requisition itself is removed from
				// the table.
				if (tableExa.getRowCount() == 1) {
					modReq.removeLine(rowReq);
					atualizarModeloRequisicoes();
				}
				req.setValor(CAMPO_LISTA_EXAMES, exames);
				// Reloads both exam tables from the current selection.
				valueChanged(null);
			}
		} else if ((o == textRequisicao && e.getKeyCode() == KeyEvent.VK_ENTER)
				|| e.getKeyChar() == '\t') {
			buscarRequisicaoAoPerdeFoco();
			textRequisicao.setText("");
		} else if (o == textRequisicao && e.getKeyCode() == KeyEvent.VK_F2) {
			pesquisarRequisicao();
		} else if (salvandoLote && o != textRequisicao
				&& Character.isDigit(e.getKeyChar())
				&& !(e.isAltDown() && e.isControlDown() && e.isShiftDown())) {
			textRequisicao.setText(String.valueOf(e.getKeyChar()));
			ScreenUtil.requisitarFoco(textRequisicao);
		}
		habilitarDesabilitarBotoes();
	}

	/**
	 * Imprime o relatório do lote enviado para a filial
	 */
	public void imprimirRelatorio() {
		Statement st = Conexao.getStatement();
		final RelatorioLoteEnviadoFilial rel = new RelatorioLoteEnviadoFilial();
		ModeloGridTable modelo = null;
		String xml = "";
		try {
			xml = rel.getXMLRelatorio(st);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		try {
			modelo = rel.getModeloDados(st, new String[] { String.valueOf(loteAux.getCodigo()) });
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		if (modelo != null && modelo.getRowCount() > 0
				&& !Funcoes.textoVazio(xml)) {
			// The dialog is modal, so setVisible blocks until it closes; in gravarLote this means
			// limpar runs only after the report window is closed.
			final JDialog dialogo = new JDialog(Laboratorio.getInstancia(),
					"Relatório de Lote Enviado");
			dialogo.setModal(true);
			dialogo.setSize(new Dimension(750, 600));
			dialogo.setLayout(new BorderLayout());

			Gerador gerador = new Gerador(
					ParametrosLocais.getParametro("impressoraRelatorio"));
			gerador.setPai(dialogo.getContentPane());
			gerador.setPreVisualizar(true);
			gerador.setZoomPreVisualizar(0.5f);
			// Closing the generator's preview disposes the dialog.
			gerador.setAcaoFechar(new Runnable() {
				public void run() {
					dialogo.dispose();
				}
			});

			Map<String, Object> var = new HashMap<String, Object>();
			// Passes the lot code to the report as the variable filtroLote.
			var.put("filtroLote", loteAux.getCodigo());

			try {
				gerador.executar(xml, modelo, var);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(),
						e.getStackTrace());
			}
			ScreenUtil.centralizar(dialogo);
			dialogo.setVisible(true);
		} else {
			Funcoes.mensagem(this,
					"Não há layout configurado para o relatório.",
					Funcoes.MENSAGEM_AVISO);
		}
	}

	/**
	 * Restores each row's open exam list from the backup key of its rebuilt Registro.
	 */
	private void voltarExamesQueNaoSeraoExportados() {
		for (int i = 0; i < modReq.getRowCount(); i++) {
			Registro req = objectToReg(i);
			req.setValor(CAMPO_LISTA_EXAMES, req.getValor(BACKUP_LISTA_EXAMES));
		}
	}

	/**
	 * Saves in order: lot header, requisition links, exam links each followed by its
	 * examerequisicao update. Any failure calls anularSQL, shows the error, hides the splash and
	 * returns; arquivarSQL is reached only after every step succeeded.
	 */
	private void gravarLote() {
		if (qtdeExamesSelecionados() == 0) {
			Funcoes.mensagem(this, "Nenhum exame foi selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textRequisicao);
			return;
		}

		SplashMensagem splash = new SplashMensagem();
		splash.mostrar("Salvando...");

		// Filial, user and station come from the session values in Variaveis.
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		UsuarioVO usuario = new UsuarioVO();
		usuario.setFilial(filial);
		usuario.setCodigo(Variaveis.login);

		EstacaoVO estacao = new EstacaoVO();
		estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));

		/*
		 * Salvando o Lote
		 */
		LoteFilialBean lote = new LoteFilialBean();
		lote.setFilial(filial);
		lote.setDataHora(new Date());
		lote.setUsuarioEnviou(usuario);
		lote.setEstacao(estacao);

		// The header is written first because its code, read through lote.getCodigo, is set on
		// every requisition and exam bean built below.
		try {
			new LoteFilialService().gravaAutoCopiaSemCommit(lote,
					0, Variaveis.filialPadrao, null);
		} catch (Exception e) {
			anularSQL();
			ErrorLogger.mostraMensagem(getTopLevelAncestor(),
					"Não foi possível salvar lote.\n" + e.getMessage(),
					e.getStackTrace());
			splash.apagar();
			return;
		}

		/*
		 * Montando os Beans das Requisicoes do Lote para inserir depois
		 */
		ExameRequisicaoVO exameRequisicaoVO = null;
		ArrayList<LoteFilialRequisicaoBean> listaRequisicoesBean = new ArrayList<LoteFilialRequisicaoBean>();
		ArrayList<LoteFilialExameRequisicaoBean> listaExamesBean = new ArrayList<LoteFilialExameRequisicaoBean>();
		// Deduplicates requisition codes within one table row; it is cleared before the exam pass
		// and again at the end of each row.
		Set<String> reqAdicionadas = new HashSet<String>();
		String[] requisicoes;
		for (int i = 0; i < modReq.getRowCount(); i++) {
			Registro req = objectToReg(i);
			List<Registro> exames = (List<Registro>) req.getValor(CAMPO_LISTA_EXAMES);

			ArrayList<Registro> listaExamesRegistro = new ArrayList<Registro>();
			for (Registro registro : exames) {
				if (registro.getBoolean("etiquetadigitada")) {
					listaExamesRegistro.add(registro);
					// chaveexameagrupado holds the codes of every grouped requisition sharing this
					// exam, joined by "-"; "100-101" yields the keys 100 and 101.
					requisicoes = registro.getString("chaveexameagrupado").split("\\-");

					for (String requisicaoKey : requisicoes) {
						if (!reqAdicionadas.contains(requisicaoKey)) {
							HashMap<String, Object> chaveReq = new HashMap<String, Object>();
							chaveReq.put("fil_codigo", Variaveis.filialPadrao);
							chaveReq.put("req_codigo", requisicaoKey);
							RequisicaoVO requisicaoVO = null;
							try {
								// Each requisition is loaded by default filial and code; a null
								// result is skipped without a message.
								requisicaoVO = (RequisicaoVO) new RequisicaoService().getVO(chaveReq);
							} catch (ThreadDaoException e) {
								anularSQL();
								ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível carregar os requisição.\n"+ e.getMessage(), e.getStackTrace());
								splash.apagar();
								return;
							}
							if (null != requisicaoVO) {
								LoteFilialRequisicaoBean requisicao = new LoteFilialRequisicaoBean();
								requisicao.setFilial(filial);
								requisicao.setCodigo(lote.getCodigo());
								requisicao.setRequisicao(requisicaoVO);
								listaRequisicoesBean.add(requisicao);
								reqAdicionadas.add(requisicaoKey);
							}
						}
					}
				}
			}

			/*
			 * Carregando os exames e adicionando os exames a lista de exames de
			 * para por no banco de dados.
			 */
			if (!listaExamesRegistro.isEmpty()) {
				reqAdicionadas.clear();
				for (Registro exa : listaExamesRegistro) {
					requisicoes = exa.getString("chaveexameagrupado").split("\\-");
					for (String requisicao : requisicoes) {
						if (!reqAdicionadas.contains(requisicao)) {
							HashMap<String, Object> chaveExa = new HashMap<String, Object>();
							chaveExa.put("fil_codigo", Variaveis.filialPadrao);
							chaveExa.put("req_codigo", requisicao);
							chaveExa.put("exa_codigo", exa.getValor("exa_codigo"));
							chaveExa.put("mco_codigo", exa.getValor("mco_codigo"));
							try {
								exameRequisicaoVO = (ExameRequisicaoVO) new ExameRequisicaoService().getVO(chaveExa);
							} catch (Exception e) {
								anularSQL();
								ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível carregar os exames.\n" + e.getMessage(), e.getStackTrace());
								splash.apagar();
								return;
							}
							if (null != exameRequisicaoVO) {
								LoteFilialExameRequisicaoBean exame = new LoteFilialExameRequisicaoBean();
								exame.setCodigo(lote.getCodigo());
								exame.setExame(exameRequisicaoVO.getExame());
								exame.setFilial(lote.getFilial());
								exame.setMaterial(exameRequisicaoVO.getMaterial());
								RequisicaoVO requisicaoVO = new RequisicaoVO();
								// The exam bean only needs the requisition code, so a new
								// RequisicaoVO is filled with the parsed key.
								requisicaoVO.setCodigo(Integer.parseInt(requisicao));
								exame.setRequisicao(requisicaoVO);
								listaExamesBean.add(exame);
								reqAdicionadas.add(requisicao);
							}
						}
					}
					reqAdicionadas.clear();
				}
			}
			reqAdicionadas.clear();
		}
		/*
		 * inserindo as Requisições.
		 */
		for (LoteFilialRequisicaoBean requisicao : listaRequisicoesBean) {
			try {
				new LoteFilialRequisicaoService().insert(requisicao, 0, Variaveis.filialPadrao, null);
			} catch (Exception e) {
				anularSQL();
				ErrorLogger.mostraMensagem(getTopLevelAncestor(),"Não foi possível salvar requisicao.\n"+ e.getMessage(), e.getStackTrace());
				splash.apagar();
				return;
			}
		}

		/*
		 * inserindo os Exames
		 */
		for (LoteFilialExameRequisicaoBean exame : listaExamesBean) {
			try {
				new LoteFilialExameRequisicaoService().insert(exame, 0, Variaveis.filialPadrao, null);
			} catch (Exception e) {
				anularSQL();
				ErrorLogger.mostraMensagem(getTopLevelAncestor(),"Não foi possível gravar exames.\n"+ e.getMessage(), e.getStackTrace());
				splash.apagar();
				return;
			}			
			// After each exam link the exam row is marked in transport; atualizaExameRequisicao
			// has already undone pending work and shown the error when it sets the flag.
			erroAtualizacaoExame = false;
			atualizaExameRequisicao(exame);
			if (erroAtualizacaoExame) {
				splash.apagar();
				return;
			}
		}

		// Reached only when every insert and update succeeded.
		arquivarSQL();

		// The order matters: loteAux is set before imprimirRelatorio reads its code, and limpar,
		// which nulls loteAux, runs last.
		loteAux = lote;
		splash.apagar();	
		salvandoLote = false;
		Funcoes.mensagem(this, "Lote criado com código: "+loteAux.getCodigo() , Funcoes.MENSAGEM_AVISO);
		habilitarDesabilitarBotoes();
		imprimirRelatorio();
		limpar();

	}

	/**
	 * calcula quantos exames foram marcados como selecionado.
	 */
	public int qtdeExamesSelecionados() {
		int qtdeExamesSelecionados = 0;
		for (int i = 0; i < modReq.getRowCount(); i++) {
			Registro req = objectToReg(i);
			List<Registro> exa = (List) req.getValor(CAMPO_LISTA_EXAMES);
			for (Registro registro : exa) {
				if (registro.getBoolean("etiquetadigitada")) {
					qtdeExamesSelecionados++;
				}
			}
		}
		return qtdeExamesSelecionados;
	}

	/**
	 * Atualizar examerequisicao de acordo com o lote gerado.
	 * 
	 * @param exameRequisicaoLote
	 */
	private void atualizaExameRequisicao(LoteFilialExameRequisicaoBean exameRequisicaoLote) {
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				
				/*gravando log da situação do exame*/
				DBUtil.gravaLogSituacaoExameRequisicao(Conexao.getStatement(), exameRequisicaoLote.getFilial().getCodigo().toString(), exameRequisicaoLote.getRequisicao().getCodigo().toString(), exameRequisicaoLote.getExame().getCodigo().toString(), exameRequisicaoLote.getMaterial().getCodigo().toString(), "N" , false);
				
				/*gravando na examerequisicao*/
				StringBuilder bui = new StringBuilder();
				bui.append("update examerequisicao ");
				bui.append("set exr_datatransportesaida = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
				bui.append("    ,usr_codtransportesaida = '").append(Variaveis.login).append("' ");
				bui.append("    ,exr_situacao = '").append("N").append("' ");
				bui.append("where ");
				bui.append("  fil_codigo = ").append(exameRequisicaoLote.getFilial().getCodigo());
				bui.append("  and req_codigo = ").append(exameRequisicaoLote.getRequisicao().getCodigo());
				bui.append("  and exa_codigo = '").append(exameRequisicaoLote.getExame().getCodigo().toString()).append("' ");
				bui.append("  and mco_codigo = ").append(exameRequisicaoLote.getMaterial().getCodigo());
				Conexao.execute(Variaveis.filialPadrao, st, bui.toString());
				if(IntegracaoUtil.isFilialParaIntegrar(st, exameRequisicaoLote.getFilial().getCodigo().toString())){
					IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, exameRequisicaoLote.getFilial().getCodigo().toString(), bui.toString());
				}
			} catch (SQLException e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}
				erroAtualizacaoExame = true;
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível gravar exames.\n"+ e.getMessage(), e.getStackTrace());
				return;
			}
		}
	}

	/**
	 * Método que abre o dialogo para pesquisa de requisicoes
	 */
	private void pesquisarRequisicao() {
		Hashtable hash = Pesquisas.requisicao(getTopLevelAncestor(),
				Variaveis.filialPadrao, false, false, false);
		if (hash != null) {
			adicionarRequisicao(hash.get("req_codigo").toString(),
					Variaveis.filialPadrao, "");
			atualizarModeloRequisicoes();				
			TableUtil.selecionarLinha(tableReq, tableReq.getRowCount()-1);			
			ScreenUtil.requisitarFoco(textRequisicao);
		}
	}

	/**
	 * Metodo Responsavel por Pegar somente o Codigo da Requisicao, e retornar a
	 * quantidade correta de digitos do codigo da Requisicao e tubo.
	 * 
	 * @param codigoRequisicao
	 * @return codigoRequisicaoCorreto
	 */
	private String trocaCodigo(String codigoRequisicao, String codRecipiente) {
		if (codigoRequisicao.trim().length() == (ParametrosGerais
				.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais
				.getDigitosTuboTubo())) {
			codRecipiente = codigoRequisicao.substring(ParametrosGerais
					.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao());
			codigoRequisicao = codigoRequisicao.substring(ParametrosGerais
					.getDigitosTuboFilial(), codigoRequisicao.length()
					- ParametrosGerais.getDigitosTuboTubo());
			return codigoRequisicao;
		} else {
			return codigoRequisicao;
		}
	}

	/**
	 * Metodo que adiciona a requisicao, conforme configurado seja por requisicao
	 * Mae/multiguia ou não, esse metodo carrega do banco de dados as requisicoes ou seu
	 * filhas
	 * @param filial
	 * @param codigoRequisicao
	 * @return linha da requisição na tabela ou -1
	 */
	private int adicionarRequisicao(String codigoRequisicao, String filial,
			String codRecipiente) {
		String codigoReq = trocaCodigo(codigoRequisicao, codRecipiente);
		SituacaoReq situacao = verificaSituacaoRequisicao(codigoReq, filial,
				codRecipiente);
		if (situacao != SituacaoReq.REQ_OK) {
			String msn = null;
			switch (situacao) {
			case REQ_JA_ADICIONADA:
				msn = "A requisição \"" + codigoReq + "\" já foi adicionada";
				break;
			case NAO_CONTEM_EXAMES:
				msn = "A requisição \""
						+ codigoReq
						+ "\" não contém exames que satisfaçam a criação do lote.";
				break;
			case EXAMES_JA_EXPORTADOS:
				msn = "Todos os exames já foram exportados para a requisição \"" + codigoReq + "\"";
				break;
			default:
				msn = "A requisição \"" + codigoReq + "\" não foi cadastrada";
				break;
			}
			Funcoes.mensagem(this, msn, Funcoes.MENSAGEM_AVISO);
			return -1;
		}
		int retorno = -1;		
		try{
			// A failure building the multi-guide notice is logged and does not stop the addition.
			String mensagemGuia = RecepcaoUtil.mensagemMultiGuias(filial, codigoReq);
			if(!Funcoes.textoVazio(mensagemGuia)){
				Funcoes.mensagem(this, mensagemGuia, Funcoes.MENSAGEM_AVISO);
			}		
		}catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "CriaLoteFilial");
		}
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append(" select a.fil_codigo ");
				// With grouping on, req_codigo comes from the database function
				// pegacodigomultiguiamae instead of the raw code.
				boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, codigoReq);
				if (agruparMultiguias) {
					bui.append("       ,pegacodigomultiguiamae(a.fil_codigo, a.req_codigo) as req_codigo ");
				} else {
					bui.append("       ,a.req_codigo ");
				}
				bui.append("       ,a.req_data ");
				bui.append("       ,a.req_hora ");
				bui.append("       ,a.req_dum ");
				bui.append("       ,a.req_obs ");
				bui.append("       ,a.req_peso ");
				bui.append("       ,a.req_altura ");
				bui.append("       ,a.req_anomes ");
				bui.append("       ,a.req_idade ");
				bui.append("       ,b.pac_codigo ");
				bui.append("       ,b.pac_nome ");
				bui.append("       ,b.pac_sexo ");
				bui.append("       ,b.pac_datanasc ");
				bui.append("       ,a.req_totpago ");
				bui.append("       ,a.req_total ");
				bui.append("       ,a.req_deveguia ");
				bui.append("       ,a.med_conselho ");
				bui.append("       ,a.med_crm ");
				bui.append("       ,a.med_uf ");
				bui.append("       ,c.med_nome ");
				bui.append("       ,a.req_dclinicos ");
				bui.append("\t\t\t ,coalesce(a.req_urgente, false) as req_urgente");
				bui.append("   from requisicao a ");
				bui
				.append("   left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
				bui
				.append("   left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");
				bui.append("  where a.fil_codigo = ").append(filial);
				bui.append("    and a.req_codigo = ").append(codigoReq);
				bui.append("    and a.req_excluida = false ");
				// The SQL is kept in the static field so the error message can show it.
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				if (res.next()) {
					Registro reg = new Registro(res);
					// req_data is replaced by its dd/MM/yyyy text, the form shown in column 3.
					reg.setValor("req_data", Funcoes.formataData("dd/MM/yyyy",
							res.getDate("req_data")));
					// Passes the typed code, not the grouped one, with carregarMarcado false so
					// exams start unchecked unless a tube marks them.
					retorno = adicionarRequisicao(reg, codRecipiente,
							Integer.parseInt(codigoReq), false);
				} else {
					Funcoes
					.mensagem(this, "A requisição \"" + codigoReq
							+ "\" não está cadastrada",
							Funcoes.MENSAGEM_ERRO);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: "
						+ SQL, e.getStackTrace());
			}
		}
		habilitarDesabilitarBotoes();
		return retorno;
	}

	/**
	 * Loads the exams of the requisition, or of every requisition in its group, splits them into
	 * the open and view-only lists, stores them in reg and adds or updates the table row. Returns
	 * the row index, or -1 when nothing was added or on error.
	 */
	private int adicionarRequisicao(Registro reg,
			String codRecipiente, int codigoRequisicao, boolean carregarMarcado) {
		Statement st = Conexao.getStatement();
		boolean isRequisicaoAdicionada = false;
		if (st != null) {
			try {
				Integer[] requisicoes = null;
				// Grouping is decided per requisition: by the global interface parameter or by
				// DBUtil for an external lab.
				boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(),reg.getString("fil_codigo"), reg.getString("req_codigo"));
				if(agruparMultiguias){
					// The group list is stored in reg under multiguias (column 4); the loop then
					// marks the typed code as already added when any existing row's group contains
					// it.
					requisicoes = RecepcaoUtil.verificaMultiGuias(reg.getString("fil_codigo"), reg.getString("req_codigo"), true);
					reg.setValor("multiguias", requisicoes);
					/*Verificando se requisicao já foi inserido*/
					for (int i = 0; i < modReq.getRowCount(); i++) {						
						Integer[] multiguiasAdicionadas = (Integer[])(modReq.getValueAt(i, COLUNA_REQUISICOES_MULTIGUIAS));						
						if(multiguiasAdicionadas != null){							
							for (Integer aux : multiguiasAdicionadas){  								
								if(aux  == codigoRequisicao){ 									
									isRequisicaoAdicionada = true;									
									break;
								}  
							} 							
						}
					}
				}else{
					// Without grouping, the group is the requisition alone.
					requisicoes = new Integer[1];
					requisicoes[0] = Integer.parseInt(reg.getString("req_codigo")); 
				}
				
				ArrayList<Registro> exames = new ArrayList<Registro>();
				ArrayList<String> examesInserido = new ArrayList<String>();
				ArrayList<Registro> examesNaoExp = new ArrayList<Registro>();
				for (int z = 0; z < requisicoes.length; z++) {					
					Integer req = requisicoes[z];
					StringBuilder bui = new StringBuilder();
					bui.append("  select a.exr_descricaomaterial ");
					bui.append("        ,a.exr_datamaterial ");
					bui.append("        ,a.exr_volumediurese ");
					bui
					.append("        ,cast(a.exr_tempodiurese as varchar) as ext_tempodiurese ");
					bui.append("        ,a.exr_situacao ");
					bui.append("        ,a.exr_datatransportesaida is not null as ").append(EXA_EXPORTADO);
					bui.append("        ,b.exa_codigo ");
					bui.append("        ,b.exa_descricao ");
					bui.append("        ,a.exr_urgente ");
					bui.append("        ,a.exr_situacao ");
					bui.append("        ,c.mco_codigo ");
					bui.append("        ,c.mco_abreviatura ");
					bui.append("        ,c.mco_solicitarmat ");
					bui.append("        ,c.mco_descricao ");
					bui.append("\t      ,e.req_codigo as chaveexameagrupado ");
					bui.append("\t      ,e.req_codigo ");
					bui.append("        ,coalesce(a.exr_urgente, false) as exr_urgente ");
					bui.append("        ,coalesce(d.emc_materialcongelado, false) as emc_materialcongelado ");
					// Only when a tube is given does the query aggregate the recipient codes of
					// type 'C' and compute the boolean etiquetaDigitada from them and the tube
					// number.
					if(!Funcoes.textoVazio(codRecipiente)){
						bui.append(" ,array_agg(distinct f.rec_codigo)::varchar[] as rec_codigo ");
					}
					if(!Funcoes.textoVazio(codRecipiente)){
						bui.append(" ,case when array_agg(distinct f.rec_codigo) @> ARRAY[").append(Integer.parseInt(codRecipiente)).append("] = false then array_agg(distinct f.rec_kodigo) @> ARRAY[").append(Integer.parseInt(codRecipiente)).append("]");
						bui.append(" \t\telse array_agg(distinct f.rec_codigo) @> ARRAY[").append(Integer.parseInt(codRecipiente)).append("] end as etiquetaDigitada ");
					}
					bui.append("    from examerequisicao a ");
					bui
					.append("    join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
					bui
					.append("    join materialcoleta c   on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
					bui
					.append("    join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
					bui
					.append("    join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
					if(!Funcoes.textoVazio(codRecipiente)){
						bui
						.append("left join examerequisicaorecipiente f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and a.req_codigo = f.req_codigo and a.mco_codigo = f.mco_codigo and f.ere_tipo = '").append("C").append("' ");
					}
					bui.append(" where a.fil_codigo = ").append(reg.getString("fil_codigo"));
					bui.append("   and a.req_codigo = ").append(req.toString());
					bui.append("   and not a.exr_excluido ");
					bui.append(" group by a.exr_codigoapoiado ");
					bui.append(" ,a.exr_descricaomaterial ");
					bui.append(" ,a.exr_datamaterial ");
					bui.append(" ,a.exr_volumediurese ");
					bui.append(" ,a.exr_situacao ");
					bui.append(" ,b.exa_codigo ");
					bui.append(" ,b.exa_descricao ");
					bui.append(" ,a.exr_urgente ");
					bui.append(" ,a.exr_situacao ");
					bui.append(" ,c.mco_codigo ");
					bui.append(" ,c.mco_abreviatura ");
					bui.append(" ,c.mco_solicitarmat ");
					bui.append(" ,c.mco_descricao ");
					bui.append(" ,a.exr_datamaterial ");
					bui.append(" ,a.exr_tempodiurese ");
					bui.append(" ,a.exr_dataloteexterno ");
					bui.append(" ,a.exr_datatransportesaida ");
					bui.append(" ,e.req_codigo ");
					bui.append(" ,a.exr_urgente ");
					bui.append(" ,d.emc_materialcongelado ");
					ResultSet res = Conexao
					.executeQuery(st, SQL = bui.toString());
					// Snapshot of the exams currently shown in modExa, used below to keep checks
					// made by earlier tubes of the same requisition.
					List<Registro> examesAnteriores = modExa.getRegistros();
					if (res.next()) {
						do {
							Registro exa = new Registro(res);
							// A null situation is stored as "" so the blank tests below and
							// renderizaTabela can rely on a string.
							if (exa.getValor("exr_situacao") == null) {
								exa.setValor("exr_situacao", "");
							}

							// With a tube the flag comes from the query; otherwise every exam
							// takes carregarMarcado.
							if(!Funcoes.textoVazio(codRecipiente)){
								exa.substituirValor("etiquetadigitada", exa.getBoolean("etiquetadigitada"));
							}else{
								exa.setValor("etiquetadigitada", carregarMarcado);
							}
							// Exames anteriores que devem ser levados em conta ao vincular um novo recipiente
							String exameMatAtual = exa.getString("exa_codigo").concat(exa.getString("mco_codigo"));
							for (Registro regAnterior : examesAnteriores) {
								String exameMatAnterior =  regAnterior.getString("exa_codigo").concat(regAnterior.getString("mco_codigo"));
								if(exa.getInt("req_codigo") == regAnterior.getInt("req_codigo") && exameMatAtual.trim().equals(exameMatAnterior.trim()) && regAnterior.getBoolean("etiquetadigitada")){
									// Caso tenha sido vinculado mais de uma etiqueta ao modelo, mantém o checkbox vinculado ao exame
									exa.substituirValor("etiquetadigitada", Boolean.TRUE);
								}
							}
							// The first occurrence of a key decides its list: blank situation and
							// not yet exported means open, anything else is view-only.
							if (!examesInserido.contains(exameMatAtual)) {
								if (Funcoes.textoVazio(exa.getString("exr_situacao"))
										&& !exa.getBoolean(EXA_EXPORTADO)) {
									exames.add(exa);
								}else{
									// ficarao soh para visualizar
									examesNaoExp.add(exa);
								}
								examesInserido.add(exameMatAtual);
							}else if(agruparMultiguias){
								/*Atualizando chaveexameagrupado*/
								for (int i = 0; i < exames.size(); i++) {
									Registro registroExame = exames.get(i);
									String key = registroExame.getString("exa_codigo")
									.concat(registroExame.getString("mco_codigo"));
									if (key.equalsIgnoreCase(exameMatAtual)) {
										exames.remove(i);
										registroExame.setValor("chaveexameagrupado", registroExame.getString("chaveexameagrupado")+"-"+req);
										exames.add(i, registroExame);
									}
								}
							}
						} while (res.next());
					} else if (exames != null && exames.size() == 0) {
						Funcoes.mensagem(this, "Nenhum exame localizado.", Funcoes.MENSAGEM_AVISO);
						return -1;
					}
				}

				// Lists and key are stored in reg before the row lookup so a new row carries them.
				reg.setValor(CAMPO_LISTA_EXAMES, exames);
				reg.setValor(campos[COLUNA_OUTROS_NAO_EXPORTAR], examesNaoExp);
				reg.setValor(COLUNA_CHAVE, getChave(reg));

				int linha = pegaLinhaRequisicao(reg);
				// A new row is added only when the code is not already a row and not inside an
				// existing row's group.
				if (linha == -1 && !isRequisicaoAdicionada) {
					// When grouping and reg carries a different codigorequisicaopai, the row is
					// stored under that code.
					if(!Funcoes.textoVazio(reg.getString("codigorequisicaopai")) && agruparMultiguias && reg.getInt("codigorequisicaopai") != reg.getInt("req_codigo")){
						reg.setValor("req_codigo", reg.getInt("codigorequisicaopai"));						
					}
					modReq.addLine(RegToObj(reg));
					atualizarModeloRequisicoes();		
					linha = tableReq.getRowCount() - 1;
					tableReq.setRowSelectionInterval(tableReq.getRowCount() - 1,
							tableReq.getRowCount() - 1);
					tableReq.scrollRectToVisible(tableReq.getCellRect(
							modReq.getRowCount() - 1, 0, false));
				
				} else if (!Funcoes.textoVazio(codRecipiente)) {
					TableUtil.selecionarLinha(tableReq, linha);
					for (int i = 0; i < exames.size(); i++) {
						Registro regAux = exames.get(i);
						modExa.setValueAt(
								regAux.getBoolean("etiquetadigitada") ? Boolean.TRUE
										: Boolean.FALSE, i,
										COLUNA_EXAMES_SELECAO);
					}
				}
				// Any valid row ends selected and scrolled into view.
				if (linha > -1) {
					tableReq.setRowSelectionInterval(linha, linha);
					tableReq.scrollRectToVisible(tableReq.getCellRect(linha, 0,
							false));
				}
				return linha;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: "
						+ SQL, e.getStackTrace());
			}
		}
		return -1;
	}

	/**
	 * Verificado requisicoes do mesmo registro
	 * @param reg
	 * @return linha
	 */
	public int pegaLinhaRequisicao(Registro reg) {
		if (reg == null)
			return -1;
		for (int i = 0; i < modReq.getRowCount(); i++) {
			int req = (Integer) modReq.getValueAt(i, COLUNA_REQUISICOES_REQUISICAO);
			if (req == reg.getInt("req_codigo"))
				return i;
		}
		return -1;
	}

	/**
	 * Localiza a linha da tabela de requisições pelo código informado
	 * @param requisicao
	 * @return linha
	 */
	public int pegaLinhaRequisicao(String requisicao) {
		if (Funcoes.textoVazio(requisicao))
			return -1;
		for (int i = 0; i < modReq.getRowCount(); i++) {
			Object req = modReq.getValueAt(i, COLUNA_REQUISICOES_REQUISICAO);
			if (requisicao.length() > req.toString().length()) {
				req = Funcoes.preencheZero(req.toString(),
						ParametrosGerais.getDigitosTuboRequisicao());
			}
			if (req.toString().trim().equals(requisicao.trim()))
				return i;
		}
		return -1;
	}

	/**
	 * Verifica se é possivel adicionar a requisição que foi pesquisada.
	 * @param codigoReq
	 * @param filial
	 * @param recipiente
	 * @return situação da requisição
	 */
	private SituacaoReq verificaSituacaoRequisicao(String codigoReq,
			String filial, String recipiente) {
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select req_codigo \n");
				bui.append("from requisicao \n");
				bui.append("where fil_codigo = ").append(filial).append(
				" and req_codigo = ").append(codigoReq);
				Conexao.executeQuery(st, SQL = bui.toString()).next();
				if (!Conexao.executeQuery(st, SQL = bui.toString()).next()) {
					return SituacaoReq.REQ_NAO_CADASTRADA;
				}

				bui.setLength(0);
				bui.append("select a.exa_codigo \n");
				bui.append("from examerequisicao a \n");
				bui.append(" where \n");
				bui.append("  a.fil_codigo = ").append(filial)
				.append(" and \n");
				bui.append("  a.req_codigo = ").append(codigoReq);
				bui.append(" and a.exr_excluido = false ");
				bui
				.append(" and a.exr_datatransportesaida is null and (a.exr_situacao is null or a.exr_situacao = '')");
				boolean contemExames = Conexao.executeQuery(st, SQL = bui.toString()).next();
				if (!Conexao.executeQuery(st, SQL = bui.toString()).next()) {
					return contemExames ? SituacaoReq.EXAMES_JA_EXPORTADOS : SituacaoReq.NAO_CONTEM_EXAMES;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: "
						+ SQL, e.getStackTrace());
			}
		}

		return SituacaoReq.REQ_OK;
	}

	/**
	 * Método limpa o que está na tabela e objetos que são usados ao salvar um lote
	 */
	private void limpar() {
		textRequisicao.setText("");
		modReq.clear();
		modExa.limpar();
		modOutrosExa.limpar();
		rendererExa.limpar();
		rendererReq.limpar();
		rendererOutrosExa.limpar();
		habilitarDesabilitarBotoes();
		loteAux = null;
	}

	/**
	 * Cria uma chave para identificador unificado das requisicoes com filiais
	 * diferentes
	 * 
	 * @param reg
	 */
	private String getChave(Registro reg) {
		return Funcoes.preencheZero(reg.getInt("fil_codigo"),
				ParametrosGerais.getDigitosTuboFilial()).concat(
						Funcoes.preencheZero(reg.getInt("req_codigo"),
								ParametrosGerais.getDigitosTuboRequisicao()));
	}

	/**
	 * monta a chave dada a filial e requisicao
	 * 
	 * @param filial
	 * @param requisicao
	 */
	private String getChave(String filial, String requisicao) {
		return Funcoes.preencheZero(filial,
				ParametrosGerais.getDigitosTuboFilial()).concat(
						Funcoes.preencheZero(requisicao,
								ParametrosGerais.getDigitosTuboRequisicao()));
	}

	/**
	 * Rebuilds the table keeping rows whose open list is empty or whose backup list has at least
	 * one exam not exported with a non-blank situation other than O; every other row is dropped.
	 */
	private void limparRequisicoesExportadas() {
		modExa.limpar();
		List<Registro> requisicoes_old = new ArrayList<Registro>();
		for (int i = 0; i < modReq.getRowCount(); i++) {
			requisicoes_old.add(objectToReg(i));
		}
		List<Registro> requisicoes = new ArrayList<Registro>();
		for (Registro r : requisicoes_old) {
			List<Registro> exames = (List<Registro>) r
			.getValor(CAMPO_LISTA_EXAMES);
			if (exames.size() == 0) {
				requisicoes.add(r);
				continue;
			}
			exames = (List<Registro>) r.getValor(BACKUP_LISTA_EXAMES);
			for (Registro exa : exames) {
				if (!exa.getBoolean(EXA_EXPORTADO) && !Funcoes.textoVazio(exa.getString("exr_situacao")) && !exa.getString("exr_situacao").equals("O")) {
					requisicoes.add(r);
					break;
				}
			}
		}

		modReq.clear();
		for (Registro registro : requisicoes) {
			modReq.addLine(RegToObj(registro));
		}

	}

	/**
	 * All editing controls follow salvandoLote, while Fechar and Novo are enabled only outside
	 * editing; Salvar also needs at least one row.
	 */
	private void habilitarDesabilitarBotoes() {
		textRequisicao.setEnabled(salvandoLote);
		buttonBuscaReq.setEnabled(salvandoLote);
		buttonSalvar.setEnabled(salvandoLote && modReq.getRowCount() > 0);
		buttonFiltrar.setEnabled(salvandoLote);
		buttonCancelar.setEnabled(salvandoLote);
		buttonFechar.setEnabled(!salvandoLote);
		buttonNovo.setEnabled(!salvandoLote);
	}

	/**
	 * Enables Salvar and Novo by row count alone; the handlers then call
	 * habilitarDesabilitarBotoes, which reapplies the salvandoLote rule.
	 */
	private void atualizarModeloRequisicoes() {
		modReq.fireTableDataChanged();
		buttonSalvar.setEnabled(modReq.getRowCount() > 0);
		buttonNovo.setEnabled(modReq.getRowCount() > 0);
	}

	/**
	 * Wraps Conexao.anulaSQL so a failure there is shown instead of thrown.
	 */
	private void anularSQL() {
		try {
			Conexao.anulaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
					null);
		}
	}

	/**
	 * Wraps Conexao.arquivaSQL in the same way; it runs only at the end of a successful save.
	 */
	private void arquivarSQL() {
		try {
			Conexao.arquivaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
					null);
		}
	}
	
	/**
	 * Five legend items; red marks urgency, shown by the renderers from the req_urgente and
	 * exr_urgente fields.
	 */
	private JPanel montaPanelLegendaExame(){
		Legenda legenda = new Legenda(10);
		legenda.addItem(COR_TRANSPORTE, "Em transporte");
		legenda.addItem(COR_FALTA_MATERIAL, "Falta material");
		legenda.addItem(COR_RECOLETA, "Recoleta");
		legenda.addItem(COR_A_COLETAR, "A coletar");
		legenda.addItem(Color.RED, "Urgente");
		return legenda.getPanel();
	}
	
	/**
	 * Lays out the buttons at the bottom, the requisition table beside a vertical split of the two
	 * exam tables, the legend below and the tube field on top, then enters editing mode.
	 */
	private void iniciar() {
		final JPanel panelLegendaExame = montaPanelLegendaExame();
		JPanel panelAux;
		final JSplitPane splitExames;
		final JSplitPane split;

		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Criar lote",
		"Criação de Lote de Exames para Filial",
		"triagem/criar_lote_filial.jpg");
		add(ComponenteFactory.novoJPanelBorderLayout(null, null, null,
				ComponenteFactory.novoJPanelFlowLayout(2,
						new Component[] { buttonNovo, buttonSalvar, buttonCancelar,
						buttonFechar }), ComponenteFactory
						.novoJPanelFlowLayout(0, buttonFiltrar)),"South");
		add(panelAux = new JPanel(new BorderLayout()), "Center");

		// requisicoes
		tableReq = ComponenteFactory.novoJTable(modReq, this,
				new int[] { 25, 82, 0, 85 });
		// Gives the renderer index 26 in campos, the hidden req_urgente column of each row.
		rendererReq.setPosicaoCampoUrgente(ArraysUtil.indice(campos, "req_urgente"));
		tableReq.setDefaultRenderer(Object.class, rendererReq);
		modReq.setColumnSize(new int[] { 25, 82, 0, 85 }, tableReq);

		// exames e outros exames
		tableExa = ComponenteFactory.novoJTable(modExa, new int[] { 48, 0, 46,
		22 });
		tableExa.setDefaultRenderer(String.class, rendererExa);
		modExa.setTamanhoColunas(tableExa, 48, 0, 46, 22);
		tableOutrosExa = ComponenteFactory.novoJTable(modOutrosExa, new int[] {
				60, 0, 40, 40 });
		tableOutrosExa.setDefaultRenderer(String.class, rendererOutrosExa);
		// splitPanel
		splitExames = new JSplitPane(JSplitPane.VERTICAL_SPLIT, ComponenteFactory
				.novoJPanelBorderLayout("Exames para enviar", new JScrollPane(tableExa),
						null, null, null, null), ComponenteFactory
						.novoJPanelBorderLayout("Outros Exames", new JScrollPane(tableOutrosExa)
						,null, null, null, null));
		splitExames.setResizeWeight(0.5);
		splitExames.setDividerSize(3);
		splitExames.setBorder(null);
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ComponenteFactory
				.novoJPanelBorderLayout("Requisições", new JScrollPane(tableReq),
						null, null, null, null), splitExames);
		split.setDividerLocation(350);
		split.setDividerSize(3);
		split.setBorder(null);
		panelAux.add(split, BorderLayout.CENTER);
		panelAux.add(panelLegendaExame, BorderLayout.SOUTH);

		// panelAux is reassigned to a new GridBag panel placed north of the previous one; the
		// label, field, search button and a filler with weightx 0.5 that keeps them to the left go
		// into it.
		panelAux.add(panelAux = new JPanel(new GridBagLayout()),
				BorderLayout.NORTH);
		panelAux.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 1;
		cons.insets = new Insets(1, 5, 1, 1);
		panelAux.add(new JLabel("Tubo:"), cons);
		cons.gridx = 1;
		cons.insets = new Insets(1, 1, 1, 0);
		textRequisicao.setPreferredSize(new Dimension(150, 20));
		panelAux.add(textRequisicao, cons);
		cons.gridx = 2;
		cons.insets.left = 0;
		buttonBuscaReq.setFocusable(false);
		panelAux.add(buttonBuscaReq, cons);
		cons.gridx = 3;
		cons.gridwidth = 2;
		cons.weightx = 0.5;
		JPanel pen = new JPanel();
		panelAux.add(pen, cons);

		// Listening on the tables, the field and the buttons lets digit typing and Tab reach
		// keyReleased from any of them.
		tableReq.addKeyListener(this);
		tableExa.addKeyListener(this);
		textRequisicao.addKeyListener(this);
		buttonFiltrar.addKeyListener(this);
		buttonSalvar.addKeyListener(this);
		buttonCancelar.addKeyListener(this);
		buttonFechar.addKeyListener(this);
		buttonNovo.addKeyListener(this);
		
		// The panel opens ready to build a lot, with focus on the tube field.
		salvandoLote = true;
		habilitarDesabilitarBotoes();
		ScreenUtil.requisitarFoco(textRequisicao);

		// Ctrl+I abre as informações da requisição selecionada
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I,
				KeyEvent.CTRL_MASK, true), "INFOREQUISICAO",
				new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane()
				.getGlassPane();
				InfoRequisicao info = new InfoRequisicao(
						(Frame) getTopLevelAncestor(), glassPaneMensagem);
				Registro reg;
				if (salvandoLote
						&& tableReq.getSelectedRow() > -1
						&& (reg = objectToReg(tableReq.getSelectedRow())) != null) {
					info
					.setRequisicao(reg.getString("fil_codigo"), reg
							.getInt("req_codigo"));
				}

				info.setVisible(true);
				getRootPane().setGlassPane(glassPaneMensagem);
			}
		});
	}
	
	/**
	 * Only all-digit text is handled. A recognised tube label must be registered and belong to the
	 * default filial; short text up to the requisition width is taken as a requisition code;
	 * anything else is rejected with a warning.
	 */
	private void buscarRequisicaoAoPerdeFoco(){
		if (textRequisicao.getText().matches("\\d+")) {
			// With tube access, text shorter than a full label is reselected and left for the user
			// to complete.
			if (acessoAdicionarPorTubo
					&& textRequisicao.getText().length() < (ParametrosGerais.getDigitosTuboFilial() + 
							ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
				textRequisicao.selectAll();
				textRequisicao.grabFocus();
				return;
			}
			
			//Valida o tubo informado, uma vez que o campo aceita adição de requisições pelo tubo
			String original = textRequisicao.getText();
			DescritorCodigoEtiqueta de = DescritorCodigoEtiqueta.getDescritor(original);
			if (de != null && !TuboDao.contemCadastro(de)) {
				Funcoes.mensagem(this, "A etiqueta \""+original+"\" não está cadastrada", Funcoes.MENSAGEM_ERRO);
				return;
			}
			if (de != null && !de.getFilial().equals(Variaveis.filialPadrao)) {
				Funcoes.mensagem(this, "A etiqueta \""+original+"\" não foi encontrada na filial", Funcoes.MENSAGEM_ERRO);
				return;
			}
			
			int linha = -1;
			if(de != null) {
				textRequisicao.setText(de.getRequisicao());
				// Loads that requisition's exams into modExa first so adicionarRequisicao finds
				// them as examesAnteriores and keeps the checks made by earlier tubes.
				if (modReq.getRowCount() > 0) {			
					carregarRegistrosModelo(textRequisicao.getText());							
				}
				linha = adicionarRequisicao(de.getRequisicao(), de.getFilial(), de.getTubo());
			} else if (original.length() <= ParametrosGerais.getDigitosTuboRequisicao()) {
				linha = adicionarRequisicao(textRequisicao.getText(), Variaveis.filialPadrao, "");
			} else {
				Funcoes.mensagem(this, "A etiqueta informada não foi localizada ou é inválida.", Funcoes.MENSAGEM_AVISO);
			}
			atualizarModeloRequisicoes();
			if(linha > -1) {
				TableUtil.selecionarLinha(tableReq, linha);
			}
		}		
	}

	/**
	 * An empty code uses the selected row, otherwise the row matching the code; both exam tables
	 * are replaced from that row's lists without touching the renderers.
	 */
	public void carregarRegistrosModelo(String codigoRequisicao) {
		int linha;
		if (Funcoes.textoVazio(codigoRequisicao)) {
			linha = tableReq.getSelectedRow();
		} else {
			linha = pegaLinhaRequisicao(codigoRequisicao);
		}
		if (linha != -1) {
			Registro reg = objectToReg(linha);
			modExa.limpar();
			modExa.addRegistros((Collection) reg.getValor(CAMPO_LISTA_EXAMES));
			modOutrosExa.limpar();
			modOutrosExa.addRegistros((Collection) reg.getValor(campos[COLUNA_OUTROS_NAO_EXPORTAR]));
			modExa.fireTableDataChanged();
			modOutrosExa.fireTableDataChanged();
		}
	}
	
	/**
	 * Appends the Registro's lists to the current exam tables without clearing them first.
	 */
	public void carregarRegistrosModelo(Registro reg){
		if(reg == null){
			return;
		}
		modExa.addRegistros((Collection) reg.getValor(CAMPO_LISTA_EXAMES));
		modOutrosExa.addRegistros((Collection) reg.getValor(campos[COLUNA_OUTROS_NAO_EXPORTAR]));
		modExa.fireTableDataChanged();
		modOutrosExa.fireTableDataChanged();
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Clears the screen and re-enters editing mode; actionPerformed updates the buttons
	 * afterwards.
	 */
	private void novoLote(){
		limpar();
		salvandoLote = true;
	}

	/**
	 * Rebuilds a row's Registro by reading each campos key from the matching column index.
	 */
	private Registro objectToReg(int line) {
		Registro reg = new Registro();
		for (int i = 0; i < campos.length; i++) {
			reg.setValor(campos[i], modReq.getValueAt(line, i));
		}
		return reg;
	}

	/**
	 * Produces one value per campos entry in the same order, the layout objectToReg expects.
	 */
	private Object[] RegToObj(Registro reg) {
		ArrayList<Object> req = new ArrayList<Object>();
		for (String key : CriarLoteFilial.campos) {
			req.add(reg.getValor(key));
		}
		return req.toArray();
	}

	/**
	 * Strips accents from each requisition's req_obs, then removes every character other than
	 * letters, digits, colon and space; "Obs.: jejum 8h!" becomes "Obs: jejum 8h". Blank values
	 * are stored back unchanged.
	 */
	private void trataCampoObservacao(ArrayList<Registro> requisicoes) {
		for (Registro registro : requisicoes) {
			String observacao = registro.getValor("req_obs", String.class);
			if (!Funcoes.textoVazio(observacao)) {
				observacao = StringUtil.removerAcentos(observacao).replaceAll("[^a-zA-Z0-9: ]", "");
			}
			registro.setValor("req_obs", observacao);
		}
	}
}
