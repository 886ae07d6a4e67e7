package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.ListaEntregas;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.notificacao.NotificacaoService;
import evtevex.service.recepcao.entrega.DadosEntregaService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class EntregaResultado extends FrmPadrao implements ActionListener,EstornoCaixaListener, CaixaListener{

	private JTable tableExame = new JTable();

	private JPanel panelMultiguia = new JPanel(new BorderLayout());

	private JPanel panelNotificacao = new JPanel(null);

	private ModeloGridTable modeloExame = new ModeloGridTable(new String[] { "C\u00f3digo", "Mat.", "Exame", "Previs\u00e3o", "Entrega", "Sit" });

	private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);

	private JButton buttonNotificacao = new JButton("Notifica\u00e7\u00e3o");

	private TTextField txtCodRequisicao = new TTextField(12, 1);
	
	private int status = 1;
	
	private boolean deviaGuia = false;
	
	private Caixa caixa = new Caixa(this);

	private Caixa[] registroCaixa;
	
	private DadosConvenios convenio;
	
	private boolean deviaGuiaRepasse = false;
	
	private JPopupMenu menuNotificacao = new JPopupMenu();

	private JMenuItem itemResponderNotificacao = new JMenuItem("Responder");

	private JMenuItem itemVisualizarNotificacao = new JMenuItem("Visualizar");

	private JMenuItem itemImprimirNotificacao = new JMenuItem("Imprimir");

	private boolean isExibirMultiguia = false;

	private ListaEntregas entregasRealizadas = ListaEntregas.criar(Integer.valueOf(this.getCodigoFilial()));
	
	private DadosEntregaService dadosEntregaService = DadosEntregaService.criar();
	
	private void montaListener() {

		buttonNotificacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuNotificacao.show(panelNotificacao, buttonNotificacao.getX(), buttonNotificacao.getY() + buttonNotificacao.getHeight());
			}
		});

		itemImprimirNotificacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (tableExame.getSelectedRow() >= 0) {
						NotificacaoService service = new NotificacaoService();
						DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 9);
						String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 10);
						service.imprimir(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(), exameAux.getCodigoMaterialColetado(), notificacao);
					}
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(EntregaResultado.this, e1.getMessage(), e1.getStackTrace(), "ReceberMaterial (2640)");
				}
			}
		});

		itemVisualizarNotificacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (tableExame.getSelectedRow() >= 0) {
						NotificacaoService service = new NotificacaoService();
						DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 9);
						String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 10);

						service.visualizar(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(), exameAux.getCodigoMaterialColetado(), true, notificacao, String.valueOf(convenio.getCodigoLayout()));
					}
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(EntregaResultado.this, e1.getMessage(), e1.getStackTrace(), "ReceberMaterial (2655)");
				}
			}
		});

		itemResponderNotificacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (tableExame.getSelectedRow() >= 0) {
						NotificacaoService service = new NotificacaoService();
						DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 9);
						DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(tableExame.getSelectedRow(), 1);
						String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 10);
						service.visualizar(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(), exameAux.getCodigoMaterialColetado(), false, notificacao, String.valueOf(convenio.getCodigoLayout()));
						modeloExame.setValueAt(service.getNotificacaoPreenchida(), tableExame.getSelectedRow(), 10);
						modeloExame.setValueAt(new Boolean(true), tableExame.getSelectedRow(), 8);

						service.atualizarExameRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(), material.getCodigo(), service.getNotificacaoPreenchida());
					}
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(EntregaResultado.this, e1.getMessage(), e1.getStackTrace(), "ReceberMaterial (2672)");
				}
			}
		});
		
		lblSenhaGerada.addSenhaRemovidaListener(() -> {
			removeSenha();
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
		});
		
	}

	private void cancelar() {
		try {
			Conexao.anulaSQL();
			limpaCampos();
			removeSenha();
			status = 1;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void novo() {
		
		limpaCampos();
		status = 1;
		controlaCampos(true);
	}

	private boolean salvar(boolean limpaCampos) {
		boolean retorno = false;
		
		if(!isExibirMultiguia) {
			registroCaixa = new Caixa[]{caixa};
		}
		for(int i=0;i<registroCaixa.length;i++){
			retorno = salvarDadosCaixa(limpaCampos, registroCaixa[i]);
			if(!retorno)
				return retorno;
		}
		
		
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		List<String[]> comandosExportaWeb = new ArrayList<String[]>();
		try {

			StringBuilder buf = new StringBuilder();
			

			if (deviaGuia) {
				buf.delete(0, buf.length());
				buf.append("update requisicao set ");
				buf.append("req_deveguia = false");
				buf.append(", req_datarecebeuguia = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("'");
				buf.append(", usr_codrecebeuguia = '").append(StringUtil.textoDB(Variaveis.login)).append("'");
				buf.append(" where fil_codigo = ");
				buf.append(this.getCodigoFilial());
				buf.append(" and req_codigo = ");
				buf.append(Long.parseLong(this.txtCodRequisicao.getText().trim()));
				Conexao.executeUpdate(this.getCodigoFilial(), st, buf.toString());
				if (Variaveis.exportarWebFilial) {
					String[] comandoRequisicao = RecepcaoUtil.geraCabecalhoRequisicaoParaWeb(st, st2, this.getCodigoFilial(), this.txtCodRequisicao.getText(), Variaveis.codigoBaseWeb);
					if (comandoRequisicao != null) {
						DBUtil.insereExportaWeb(this.getCodigoFilial(), st, "requisicao", "I", false, comandoRequisicao);
					}
				}
			}
			Conexao.arquivaSQL();
			
			for(String[] comandoExameRequisicaoaUX : comandosExportaWeb) {
				DBUtil.insereExportaWebGerarResultadoPDF(this.getCodigoFilial(), st, "requisicaoexame", "A", true, false, comandoExameRequisicaoaUX);
			}
			
			dadosEntregaService.salvarDadosEntregas(entregasRealizadas); 
			
			Conexao.arquivaSQL();

			if (limpaCampos) {
				removeSenha();
				limpaCampos();
				caixa.limpaValores();
				controlaCampos(false);
				panelMultiguia.setVisible(false);
			}
		} catch (Exception sqlex) {
			try {
				Conexao.anulaSQL();
				ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "EntregaResultado (962)");
			} catch (Exception ex) {
				Funcoes.mensagem(this, "Situa\u00e7\u00e3o inesperada.\nMensagem apresentada:" + ex.getMessage(), 1);
			}
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		
		return retorno;
	}

	private boolean salvarDadosCaixa(boolean limpaCampos, Caixa caixa){
		int podeSalvar = 0;
		if ((podeSalvar = caixa.podeSalvarCaixa()) != 0) {
			if (podeSalvar == 1)
				Funcoes.mensagem(this, "O pagamento n\u00e3o pode ser gravado pois as informa\u00e7\u00f5es de caixa est\u00e3o incompletas", 1);
			else if (podeSalvar == 2)
				Funcoes.mensagem(this, "A data de lan\u00e7amento do pagamento n\u00e3o pode ser inferior a data de saldo inicial da conta", 1);
			else if (podeSalvar == 3)
				Funcoes.mensagem(this, "As informa\u00e7\u00f5es para o conv\u00eanio de repasse est\u00e3o incompletas", 1);
			return false;
		}
		if (caixa.getValorDesconto() > (caixa.getValorExames() + caixa.getValorMateriais() + caixa.getValorAcrescimo() + caixa.getTotalTaxa().doubleValue())) {
			Funcoes.mensagem(this, "Valor de desconto no caixa acima do valor permitido", 1);
			caixa.posicionaFoco(2);
			return false;
		}
		if (limpaCampos && caixa.getValorRestante() > 0) {
			if (Funcoes.mensagem(this, "A requisi\u00e7\u00e3o " + caixa.getCodigoRequisicao() + " est\u00e1 com saldo devedor, deseja manter esse saldo ?", 4) == 1)
				return false;
		}

		Statement st = Conexao.getStatement();
		Conexao.getStatement();
		List<String[]> comandosExportaWeb = new ArrayList<String[]>();
		try {

			StringBuilder buf = new StringBuilder("");
			boolean repasseSelecionado = caixa.getConvenioRepasseSelecionado() != null;
			String tipoCalculo = "P";
			if (repasseSelecionado) tipoCalculo = ConvenioUtil.getTipoCalculoConvenioRepasse(st, getCodigoFilial(), String.valueOf(convenio.getCodigo()), String.valueOf(caixa.getConvenioRepasseSelecionado().getCodigo()));

			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				List<String[]> exportados = exportarParaWeb(i);
				comandosExportaWeb.addAll(exportados);
			}
			
			buf.delete(0, buf.length());
			buf.append("update requisicao set ");
			buf.append("req_notacaixa = '").append(StringUtil.textoDB(caixa.getObs())).append("'");
			buf.append(", req_totpago = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorRecebido())));
			buf.append(", req_total = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getSubTotal().add(new BigDecimal(String.valueOf(caixa.getValorAcrescimo()))).subtract(new BigDecimal(String.valueOf(caixa.getValorDesconto()))).doubleValue())));
			buf.append(", req_desconto = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getDesconto())));
			buf.append(", req_vlrdesconto = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorDesconto())));
			buf.append(", req_acrescimo = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getAcrescimo())));
			buf.append(", req_vlracrescimo = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorAcrescimo())));
			buf.append(", con_codrepasse = ").append(caixa.getConvenioRepasseSelecionado() == null ? "null" : caixa.getConvenioRepasseSelecionado().getCodigo());
			buf.append(", req_vlrexames = ").append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(caixa.getValorExames())));
			buf.append(", req_vlrmateriais = ").append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(caixa.getValorMateriais())));

			if (deviaGuiaRepasse && !caixa.isDeveGuiaRepasse()) {
				buf.append(",req_deveguiaRepasse = false, ");
				buf.append("req_datarecebeuguiarepasse = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date())).append("',");
				buf.append("usr_codguiarepasse = '").append(StringUtil.textoDB(Variaveis.login)).append("'");
			} else {
				if (!deviaGuiaRepasse && caixa.isDeveGuiaRepasse()) {
					buf.append(",req_deveguiaRepasse = true, ");
					buf.append("req_datarecebeuguiarepasse = null,");
					buf.append("usr_codguiarepasse = null");
				}
			}

			buf.append(", req_guiarepasse = '").append(StringUtil.textoDB(caixa.getGuiaRepasse())).append("', ");
			buf.append("req_guiaprincipalrepasse = '").append(StringUtil.textoDB(caixa.getGuiaPrincipalRepasse())).append("', ");
			buf.append("req_matricularepasse = '").append(StringUtil.textoDB(caixa.getMatriculaRepasse())).append("', ");
			buf.append("req_nomeplanorepasse = '").append(StringUtil.textoDB(caixa.getPlanoRepasse())).append("', ");
			buf.append("req_validadeguiarepasse = ").append(caixa.getValidadeGuiaRepasse() == null ? "null" : "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeGuiaRepasse()) + "'").append(", ");
			buf.append("req_validadecarteirarepasse = ").append(caixa.getValidadeCarteiraRepasse() == null ? "null" : "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeCarteiraRepasse()) + "'");

			buf.append(" where fil_codigo = ");
			buf.append(this.getCodigoFilial());
			buf.append(" and req_codigo = ");
			buf.append(caixa.getCodigoRequisicao());

			Conexao.executeUpdate(this.getCodigoFilial(), st, buf.toString());

			String[] comandoExameRequisicao = new String[8];
			comandoExameRequisicao[0] = "codigoBase";
			comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
			comandoExameRequisicao[2] = "codigoRequisicao";
			comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(this.getCodigoFilial(), String.valueOf(caixa.getCodigoRequisicao()), st);
			comandoExameRequisicao[4] = "valorRequisicao";
			comandoExameRequisicao[5] = repasseSelecionado ? "0" : Funcoes.limpaDecimal(String.valueOf(caixa.getValorTotal()));
			comandoExameRequisicao[6] = "valorPagoRequisicao";
			comandoExameRequisicao[7] = repasseSelecionado ? "0" : Funcoes.limpaDecimal(String.valueOf(caixa.getValorRecebido()));
			DBUtil.insereExportaWeb(this.getCodigoFilial(), st, "requisicao", "A", false, comandoExameRequisicao);
			
			caixa.gravarValores(this.getCodigoFilial(), caixa.getCodigoRequisicao(), false, true);

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}

		return true;
	}
	
	private void limpaDadosAtendimento() {
		if (Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null && !Variaveis.retornoAtendimentoPainelSenhas.getIdentificador().isEmpty()) {
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
		}
	}
	
	private List<String[]> exportarParaWeb(int i) throws SQLException {
		List<String[]> comandosExportaWeb = new ArrayList<String[]>();
		Statement st = Conexao.getStatement();

		if (Variaveis.exportarWebFilial && modeloExame.getValueAt(i, 4) != null) {
			String[] comandoExameRequisicao = new String[14];
			comandoExameRequisicao[0] = "codigoBase";
			comandoExameRequisicao[1] = ExportaWeb.getCodigoBaseWeb(st, this.getCodigoFilial());
			comandoExameRequisicao[2] = "codigoRequisicao";
			comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(this.getCodigoFilial(), this.txtCodRequisicao.getText(), st);
			comandoExameRequisicao[4] = "codigoExameRequisicao";
			comandoExameRequisicao[5] = getCodigoExame(i);
			comandoExameRequisicao[6] = "materialExameRequisicao";
			comandoExameRequisicao[7] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
			comandoExameRequisicao[8] = "situacaoExameRequisicao";
			comandoExameRequisicao[9] = "E";
			comandoExameRequisicao[10] = "dataEnvioExameRequisicao";
			comandoExameRequisicao[11] = "current_timestamp";

			comandosExportaWeb.add(comandoExameRequisicao);
		}
		return comandosExportaWeb;
	}

	private void gravarRequisicao(int i) throws SQLException {
		if ((Boolean) modeloExame.getValueAt(i, 8)) {// atualizar somente as linhas marcadas
			Statement st = Conexao.getStatement();
			String sql = criarSqlUpdateRequisicao(i, st);
			Conexao.executeUpdate(this.getCodigoFilial(), st, sql);
			ExportaFiliais.gravaRequisicao(Integer.parseInt(this.getCodigoFilial()), Long.parseLong(this.txtCodRequisicao.getText()), this.getCodigoExame(i), ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo(), "U", "U", st);
			DBUtil.fecharStatement(st);
		}
	}

	private String criarSqlUpdateRequisicao(int i, Statement st) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(updateEntreguePara(i));
		buf.append(camposRepasse(i));
		if (null != modeloExame.getValueAt(i, 10) && !Funcoes.textoVazio(modeloExame.getValueAt(i, 10).toString())) {
			buf.append(", exr_notificacao = '").append(StringUtil.textoDB(modeloExame.getValueAt(i, 10).toString())).append("'");
		} else {
			buf.append(", exr_notificacao = '' ");
		}
		buf.append(condicaoWhere(i));
		gravarLogSituacaoDoExame(st, i);
		String sql = buf.toString();
		return sql;
	}

	private void gravarLogSituacaoDoExame(Statement st, int i) throws SQLException {
		if (modeloExame.getValueAt(i, 4) != null) {
			DBUtil.gravaLogSituacaoExameRequisicao(st, this.getCodigoFilial(), txtCodRequisicao.getText(), getCodigoExame(i), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), "E", false);
		}
	}

	private String condicaoWhere(int i) {
		StringBuilder buf = new StringBuilder();
		buf.append(" where fil_codigo = ");
		buf.append(this.getCodigoFilial());
		buf.append(" and req_codigo = ");
		buf.append(Long.parseLong(txtCodRequisicao.getText().trim()));
		buf.append(" and upper(exa_codigo)=upper('");
		buf.append(getCodigoExame(i));
		buf.append("') and mco_codigo = ");
		buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
		return buf.toString();
	}
}
