package evtevex.laboratorio.recepcao;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.sistemas.ghosp.IntegracaoHospitalGHosp;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.integracaohospitais.util.FabricaIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoRecoleta;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Janela para receber material de exames de um paciente.
 */
public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener {
	
	/** Nova grade para os exames */
	private JTable tableExame = new JTable();
	private ModeloGridTable modeloExame = new ModeloGridTable(new String[] { "Código", "Mat.", "Exame", "Coleta", "Entrega", "Sit" });

	/** Campo para definição do número da requisição */
	private TTextField txtCodRequisicao = new TTextField(12, 1);
	/** Campo para o valor alfanumérico do sexo do paciente */
	private TAvisoLabel labelVSexo = new TAvisoLabel();
	/** Campos para a definição da data e hora prevista para entrega da requisição */
	private TTextField txtDataPrevista = new TTextField(10, 4);
	private TTextField txtHoraPrevista = new TTextField(5, 6);
	/** Caixa de verificação "Avisar paciente" */
	private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");
	/** Tabela com multiguias */
	private JTable tableMultiguia = new JTable();
	private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[] { "Código", "Data" }, new int[] { 60, 0 }, tableMultiguia);
	
	/** Indica se deve mostrar a grade de multiguias */
	private boolean isExibirMultiguia = false;
	
	/** Dados do caixa do receber material. */
	private Caixa caixa = new Caixa(this);
	/** Dados do convênio. */
	private DadosConvenios convenio;
	/** Dados do convênio de repasse. */
	private DadosConvenios convenioRepasse = null;
	
	/** Data da última menstruação (DUM) */
	private String tempoDum = "";
	/** Volume em mls da diurese */
	private Double volume = 0.0;
	/** Tempo em Horas da diurese */
	private String tempo = "";
	
	/** Registros de caixa por requisições da multiguia. */
	private Caixa[] registroCaixa;
	
	/** Caixa está alterando a data fatura do caixa */
	boolean alterarDataFatura = false;
	
	/** Integração Hospital */
	private String integracaoHospital = null;
	
	/** Hora da coleta submetida nos novos exames */
	private Date dataHoraColetaNovosExames = null;
	
	/** Informa se o usuário alterou a data de entrega manualmente */
	private boolean isDataEntregaManual = false;

	/** Indica se o usuário cancelou o motivo ou selecionou a opção marcar recoleta. */
	private boolean acaoCancelar = false;
	
	/** Peso informado do paciente */
	private String reqPeso = "";
	
	/** Altura informada do paciente */
	private String reqAltura = "";
	
	/** Indica se é obrigatório o preenchimento do peso */
	private boolean obrigaPeso = false;
	
	/** Indica se é obrigatório o preenchimento da altura */
	private boolean obrigaAltura = false;
	
	/** Código do motivo da recoleta */
	int codigoMotivo = 0;
	
	/**
	 * Faz o salvamento da requisição.
	 * @param limpaCampos se <code>true</code> limpa os campos depois de salvar,
	 *            senão não realiza limpeza
	 * @return <code>true</code> se a gravação foi concluída
	 */
	private boolean salvar(boolean limpaCampos) {
		boolean retorno = false;
		Integer exameSelecionado = tableExame.getSelectedRow();
		boolean haRecoleta = false;
		// First pass: loads each requisition of the multiguide and asks for recollection reasons
		// before anything is written. Column 2 of the multiguide holds that requisition's exam
		// model, and the reasons are stored there.
		for (int linhaRequisicao = 0; linhaRequisicao < modeloMultiguia.getRowCount(); linhaRequisicao++) {
			ModeloGridTable modeloExameRequisicao = (ModeloGridTable) modeloMultiguia.getValueAt(linhaRequisicao, 2);
			carregarRequisicao(false, linhaRequisicao);
			String motivo = null;
			int qtde = 0;
			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				String situacao = modeloExame.getValueAt(i, 5) != null ? modeloExame.getValueAt(i, 5).toString() : "";
				String situacaoOrigem = modeloExame.getValueAt(i, 12) != null ? modeloExame.getValueAt(i, 12).toString() : "";
				
				if ((situacaoOrigem.equals("R") || situacaoOrigem.equals("F")) && !situacao.equals("R") && !situacao.equals("F") && ParametrosGerais.getRemarcarDataFaturaMaterialRecebido()) {
					// Once set, this flag is not cleared in this method, so every requisition
					// saved after it also gets its billing date and time reset.
					alterarDataFatura = true;
				}
				Object tmp = modeloExame.getValueAt(i, 5);
				// Counts marked exams in situation R, so the reason dialog knows whether more than
				// one exam is being recollected.
				if (tmp != null && tmp.toString().equals("R") && modeloExame.getValueAt(i, 10) != null && (Boolean) modeloExame.getValueAt(i, 10)) {
					qtde++;
				}
			}
			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				
				if (isSituacaoRecoleta(i) && isColunaExameGravar(i)) {
					haRecoleta = true;
					String descricaoExame = modeloExame.getValueAt(i, 2).toString();
					String auxMotivo = null;
					// motivo is declared per requisition and is only filled when the user asks to
					// reuse the reason. Later exams in the same requisition then skip the dialog,
					// but the dialog appears again for the next requisition.
					if (motivo == null) {
						SolicitarMotivoRecoleta recoleta = SolicitarMotivoRecoleta.novaInstancia(getTopLevelAncestor(), descricaoExame, (qtde > 1), getCodigoFilial());
						recoleta.setVisible(true);
						if (recoleta.getOK()) {
							auxMotivo = recoleta.getDescricaoMotivo();
							// codigoMotivo is a field that is not reset here, so it keeps the last
							// code picked. When a reason is reused, the same code is copied to
							// each later exam, and zero means no code was ever picked.
							codigoMotivo = recoleta.getCodigoMotivo();
						} else if (recoleta.getCancelado() || recoleta.isMarcarRecoleta()) {
							// Column 20 flags the row so the second pass neither updates it nor
							// runs its recollection update. acaoCancelar is not reset here.
							acaoCancelar = true;
							modeloExameRequisicao.setValueAt(acaoCancelar, i, 20);
						}
						if (recoleta.isUsarMesmoMotivo()) {
							motivo = auxMotivo;
						}
					} else {
						auxMotivo = motivo;
					}
					if (codigoMotivo > 0) {
						modeloExameRequisicao.setValueAt(codigoMotivo, i, 19);
					}
					modeloExameRequisicao.setValueAt(auxMotivo, i, 15);
				}
			}
			modeloMultiguia.setValueAt(modeloExameRequisicao, linhaRequisicao, 2);
		}
		// Weight and height are asked once for the whole save, with the selected requisition shown
		// again, and the same values are written to every requisition.
		if (obrigaPeso || obrigaAltura) {
			carregarRequisicao(false, tableMultiguia.getSelectedRow());
			tableExame.setRowSelectionInterval(exameSelecionado, exameSelecionado);
			String[] SolicitaPesoAltura = pedirPesoAltura();
			reqPeso = SolicitaPesoAltura[0];
			reqAltura = SolicitaPesoAltura[1];
		}
		// Web export commands for exam rows are only collected in the loop. They are inserted
		// after all requisitions have been updated.
		List<String[]> comandoExportaWeb = new ArrayList<String[]>();
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			for (int linha = 0; linha < modeloMultiguia.getRowCount(); linha++) {
				Caixa salvarCaixa = new Caixa(null);
				carregarRequisicao(true, linha);
				// In multiguide mode the requisition's own cashier record is used first, with the
				// main cashier as fallback. podeSalvarCaixa must return 0 for a record to be used.
				// Otherwise an empty record built with a null listener is used.
				if (isExibirMultiguia && registroCaixa[linha] != null && registroCaixa[linha].podeSalvarCaixa() == 0) {
					salvarCaixa = registroCaixa[linha];
				} else if (caixa.podeSalvarCaixa() == 0) {
					salvarCaixa = caixa;
				}
				salvarCaixa.setOK(true);
				salvarCaixa.validarFinalizar();
				boolean salvarReq = salvarDadosCaixa(false, salvarCaixa);
				// Returning here skips both arquivaSQL and anulaSQL. The finally block still
				// closes both statements.
				if (!salvarReq) {
					return false;
				}
				StringBuffer buf = new StringBuffer();
				buf.delete(0, buf.length());
				buf.append("update requisicao set ");
				// Se foi solicitado avisar esse campo é verdadeiro e data e hora
				// vai nulo
				if (!checkAvisar.isSelected() && Funcoes.verificaData(txtDataPrevista.getText())) {
					buf.append("req_dataentregaprev = '");
					buf.append(Funcoes.formataData("MM/dd/yyyy", Funcoes.stringToDate(txtDataPrevista.getText())));
					buf.append("', req_horaentregaprev = '");
					buf.append(StringUtil.textoDB(txtHoraPrevista.getText()));
					buf.append("', req_avisarpaciente = false ");
				} else {
					buf.append("req_dataentregaprev = null, req_horaentregaprev = null, req_avisarpaciente = ");
					buf.append(checkAvisar.isSelected() ? "true" : "false");
				}
				// Atualizar campo de tela de coleta
				if (examesAColetar()) {
					buf.append(", req_telacoleta = false ");
				} else {
					buf.append(", req_telacoleta = true ");
				}
				boolean repasseSelecionado = salvarCaixa.getConvenioRepasseSelecionado() != null;
				if(alterarDataFatura){
					buf.append(" ,req_dtfatura = '").append(Funcoes.formataData("yyyy-MM-dd", new Date())).append("' ");
					buf.append(" ,req_horafatura = '").append(Funcoes.formataData("HH:mm", new Date())).append("' ");
				}
				
				buf.append(" ,req_dataentregamanual = ").append(isDataEntregaManual ? "true " : "false ");
				
				// Atualizar informações do caixa se estiver habilitado
				if (salvarCaixa != null && salvarCaixa.podeSalvarCaixa() == 0) {
					buf.append(", req_notacaixa = '");
					buf.append(StringUtil.textoDB(salvarCaixa.getObs()));
					buf.append("', req_totpago = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorRecebido())));
					buf.append(", req_total = ");
					// Total is subtotal plus surcharge value minus discount value, e.g. 100.00 +
					// 5.00 - 10.00 = 95.00. Going through String.valueOf keeps the double's
					// printed digits in the BigDecimal sum.
					buf.append(Funcoes.limpaDecimal(Funcoes.formataDecimal(salvarCaixa.getSubTotal().add(new BigDecimal(String.valueOf(salvarCaixa.getValorAcrescimo()))).subtract(new BigDecimal(String.valueOf(salvarCaixa.getValorDesconto()))).doubleValue())));
					buf.append(", req_desconto = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getDesconto())));
					buf.append(", req_vlrdesconto = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorDesconto())));
					buf.append(", req_acrescimo = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getAcrescimo())));
					buf.append(", req_vlracrescimo = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorAcrescimo())));
					buf.append(", req_vlrexames = ");
					// With a transfer convenio selected, exam and material values are stored as 0,
					// and the exported paid value is 0 as well.
					buf.append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorExames())));
					buf.append(", req_vlrmateriais = ");
					buf.append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorMateriais())));
					
					// Key/value pairs: even positions hold the field name, odd positions its
					// value.
					String[] comandoExameRequisicao = new String[8];
					comandoExameRequisicao[0] = "codigoBase";
					comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
					comandoExameRequisicao[2] = "codigoRequisicao";
					comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(getCodigoFilial(), String.valueOf(salvarCaixa.getCodigoRequisicao()), st);
					comandoExameRequisicao[4] = "valorRequisicao";
					comandoExameRequisicao[5] = Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorTotal()));
					comandoExameRequisicao[6] = "valorPagoRequisicao";
					comandoExameRequisicao[7] = repasseSelecionado ? "0" : Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorRecebido()));
					
					DBUtil.insereExportaWeb(getCodigoFilial(), st, "requisicao", "A", comandoExameRequisicao);
				}
				
				if (!Funcoes.textoVazio(tempoDum) && Tipos.tipoSexoPorDescricao(labelVSexo.getText()).equals("F")) {
					buf.append(", req_dum = '");
					buf.append(Funcoes.formataData("MM/dd/yyyy", Funcoes.stringToDate(tempoDum))).append("' ");
					buf.append(", req_dumnaoinformado = false");
				}

				buf.append(", req_peso = ");
				// An empty weight appends the String null, which StringBuffer writes as the
				// literal null, the SQL NULL. toPlainString avoids exponent notation, e.g. 7E+1 is
				// written as 70. Text that is not a number throws, and the outer catch cancels the
				// save.
				buf.append(Funcoes.textoVazio(reqPeso) ? null : new BigDecimal(reqPeso.trim()).toPlainString());
				buf.append(", req_altura = ");
				buf.append(Funcoes.textoVazio(reqAltura) ? null : new BigDecimal(reqAltura.trim()).toPlainString());
				buf.append(" where fil_codigo = ");
				buf.append(getCodigoFilial());
				buf.append(" and req_codigo = ");
				// carregarRequisicao(true, linha) loads each requisition into the fields, so the
				// text field holds the current requisition's code here.
				buf.append(Long.parseLong(txtCodRequisicao.getText().trim()));
				Conexao.executeUpdate(getCodigoFilial(), st, buf.toString());
				
				String tipoCalculo = "P";
				
				if (repasseSelecionado) {
					tipoCalculo = ConvenioUtil.getTipoCalculoConvenioRepasse(st, getCodigoFilial(), String.valueOf(convenio.getCodigo()), String.valueOf(salvarCaixa.getConvenioRepasseSelecionado().getCodigo()));
				}
				
				// One timestamp per requisition, so all its exams get the same exr_datacoletar.
				Date dataAtual = new Date();
				
				for (int i = 0; i < modeloExame.getRowCount(); i++) {
					/* Obtém se deve cancelar a ação de recoleta */
					boolean cancelarAcaoRecoleta = (Boolean)modeloExame.getValueAt(i, 20);
					
					// The collection time is taken once and then changed only by a blank-situation
					// row with its own collection date, so it carries over to later rows and later
					// requisitions of the same save.
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					} 
					
					//somente se estiver marcado o exame e não cancelar a ação de recoleta
					if ((Boolean) modeloExame.getValueAt(i, 10) && !cancelarAcaoRecoleta) {
						String novaSituacao = "";
						String situacaoOrigem = modeloExame.getValueAt(i, 12) != null ? modeloExame.getValueAt(i, 12).toString() : "";
						buf.delete(0, buf.length());
						// Branches by the new situation, in this order: T, recollection, F, blank,
						// then any other value.
						if (modeloExame.getValueAt(i, 5).toString().equals("T")) {
							buf.append("update examerequisicao set exr_datamaterial = '");
							buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", dataHoraColetaNovosExames));
							buf.append("', usr_codmaterial = '");
							buf.append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 7)));
							buf.append("', ");
							buf.append("exr_situacao = '");
							novaSituacao = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
							buf.append(novaSituacao);
							buf.append("', exr_dataentregaprev = ");
							if (modeloExame.getValueAt(i, 4) != null) {
								buf.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm", (Date) modeloExame.getValueAt(i, 4))).append("' ");
							} else {
								buf.append(" null ");
							}
							buf.append(" , exr_avisarentrega = ").append(modeloExame.getValueAt(i, 16)); //avisarentrega
							buf.append(" , exr_datacoletar = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS",  dataAtual)).append("' ");
							buf.append(" , usr_codcoletar = '").append(Variaveis.login).append("' ");
							buf.append(", exr_resposta ='");
							// When column 25 is true, the response edited in the grid (column 9)
							// is saved. Otherwise the value already stored in the database is
							// written back unchanged.
							if ((Boolean) modeloExame.getValueAt(i, 25)) {
								buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 9).toString())); //exameResposta
							} else {
								String exameRespostaBanco= getExameResposta(txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString());
								buf.append(exameRespostaBanco);
							}
							buf.append("'");
						} else if (isSituacaoRecoleta(i) && !cancelarAcaoRecoleta) {
							buf.append("update examerequisicao set exr_motivorecoleta = '");
							buf.append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 15)));
							// The reason code is written only when column 19 is set and a code was
							// picked. Otherwise column 19 is emptied, so the log call below still
							// gets a non-null value.
							if(null !=modeloExame.getValueAt(i, 19) && codigoMotivo > 0) {
								buf.append("', mrc_codigo = '");
								buf.append(modeloExame.getValueAt(i, 19));
							}else {
								modeloExame.setValueAt("", i, 19);
							}
							buf.append("', exr_situacao = '");
							novaSituacao = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
							buf.append(novaSituacao);
							buf.append("', exr_dataentregaprev = null, ");
							buf.append("exr_datarecoleta = '");
							buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", (Date) modeloExame.getValueAt(i, 13)));
							buf.append("', usr_codrecoleta = '");
							buf.append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 14)));
							buf.append("'");
							buf.append(", exr_avisarentrega = ").append(modeloExame.getValueAt(i, 16)); //avisarentrega
							// A recollection clears diuresis data and the response, since new
							// material is expected.
							buf.append(", exr_tempodiurese = null "); // tempo em horas
							buf.append(", exr_volumediurese = 0 "); // Volume em
							// mls
							buf.append(", exr_resposta =''");
						} else if (modeloExame.getValueAt(i, 5).toString().equals("F")) {
							buf.append("update examerequisicao set exr_datamaterial = null, usr_codmaterial = null, ");
							buf.append("exr_situacao = '");
							buf.append(novaSituacao = "F");
							buf.append("', exr_dataentregaprev = null, exr_avisarentrega = true "); // avisarentrega
							buf.append(", exr_tempodiurese = null "); // tempo em
							// horas
							buf.append(", exr_volumediurese = 0 "); // Volume em
							// mls
							buf.append(", exr_resposta =''");
						} else if (modeloExame.getValueAt(i, 5).toString().trim().equals("")) {
							// For a blank situation, the row's collection date (column 3), when
							// filled, becomes the shared collection time and is then used by the
							// following rows too.
							Date dataColeta = (Date) modeloExame.getValueAt(i, 3);
							if (!Funcoes.objectIsNull(dataColeta)) {
								dataHoraColetaNovosExames = dataColeta;
							}

							buf.append("update examerequisicao set  ");
							buf.append(" exr_datamaterial = '");
							buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", dataHoraColetaNovosExames));
							buf.append("', usr_codmaterial = '");
							buf.append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 7))).append("',");
							buf.append(" exr_situacao = '");
							novaSituacao = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
							buf.append(novaSituacao);
							// Data de entrega prevista do exame, ou null se não
							// foi preenchida
							buf.append("', exr_dataentregaprev = ");
							if (modeloExame.getValueAt(i, 4) != null) {
								buf.append("'")
								   .append(Funcoes.formataData("MM/dd/yyyy HH:mm",(Date) modeloExame.getValueAt(i, 4)))
								   .append("'");
							} else {
								buf.append(" null ");
							}
							buf.append(" , exr_avisarentrega = ");
							buf.append(modeloExame.getValueAt(i, 16)); //avisarentrega
							
							buf.append(", exr_resposta ='");							
							if ((Boolean) modeloExame.getValueAt(i, 25)) {
								buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 9).toString())); //exameResposta
							} else {
								String exameRespostaBanco= getExameResposta(txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString());
								buf.append(exameRespostaBanco);
							}
							buf.append("'");
							
							// Salvar o tempo de diurese se tiver
							String tempo = modeloExame.getValueAt(i, 17) != null ? modeloExame.getValueAt(i, 17).toString() : null;
							// These locals hide the fields of the same name. Diuresis time and
							// volume are written only when informed, so a volume of 0 leaves the
							// stored value as it is.
							Double volume = modeloExame.getValueAt(i, 18) != null ? Double.parseDouble(modeloExame.getValueAt(i, 18).toString()) : 0;
							if (!Funcoes.textoVazio(tempo)) {
								buf.append(", exr_tempodiurese = ").append(StringUtil.textoDBEscape(tempo));
							}
							if (volume > 0) {
								buf.append(", exr_volumediurese = ").append(StringUtil.textoDBEscape(String.valueOf(volume)));
							}
						} else {
							if(!(Boolean) modeloExame.getValueAt(i, 20)){
								buf.append("update examerequisicao set exr_situacao = '");
								novaSituacao = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
								buf.append(novaSituacao);
								buf.append("', exr_dataentregaprev = ");
								if (modeloExame.getValueAt(i, 4) != null) {
									buf.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm", (Date) modeloExame.getValueAt(i, 4))).append("'");
								} else {
									buf.append(" null ");
								}
								buf.append(" , exr_avisarentrega = ");
								
								buf.append(modeloExame.getValueAt(i, 16)); // avisarentrega
							}
						}
						buf.append(", exr_matexterno = ");
						// An asterisk in column 8 marks material brought from outside.
						buf.append(modeloExame.getValueAt(i, 8).toString().equals("*") ? "true" : "false");
						buf.append(", exr_notificacao = '");
						buf.append((null != modeloExame.getValueAt(i, 24)) ? StringUtil.textoDB(modeloExame.getValueAt(i, 24).toString()) : "");
						buf.append("', exr_intervalojejum = ");
						// The fasting interval is stored only when it passes the hour-interval
						// check, otherwise as null.
						if (Funcoes.verificaIntervaloHora(modeloExame.getValueAt(i, 11).toString())) {
							buf.append("'");
							buf.append(modeloExame.getValueAt(i, 11).toString());
							buf.append("'");
						} else {
							buf.append("null");
						}

						// verifica se deve ou não marcar o exame como coleta incorreta
						String coletaIncorreta = coletaIncorreta(i);
						String usuarioColetaIncorreta = getUsuarioColetaIncorreta(i);
						String motivoColetaIncorreta = getMotivoColeta(i);

						// These helper results are appended without quotes, so they must already
						// be SQL literals.
						buf.append(", exr_coletaincorreta = ");
						buf.append(coletaIncorreta);
						buf.append(", usr_codcoletaincorreta = ");
						buf.append(usuarioColetaIncorreta);
						buf.append(", exr_motivocoletaincorreta = ");
						buf.append(motivoColetaIncorreta);

						DadosExames dadosExame = (DadosExames) modeloExame.getValueAt(i, 6);
						DadosMaterial dadosMaterial = (DadosMaterial) modeloExame.getValueAt(i, 1);

						// A transfer convenio exists but none is selected for this cashier record,
						// so the transfer values are cleared.
						if (!repasseSelecionado && this.convenioRepasse != null) {
							buf.append(", exr_valorchexamerepasse = null");
							buf.append(", exr_valorchrepasse = null");
							buf.append(", exr_valorcustorepasse = null");
							buf.append(", exr_valorucorepasse = null");
							buf.append(", exr_valorporterepasse = null");
							buf.append(", exr_porterepasse = null ");
						} else if (repasseSelecionado) {
							// For type P the row's own exam values are used. Other types reload
							// the exam and recompute its price against the transfer convenio of
							// this requisition's cashier record, which needs registroCaixa[linha]
							// set and a numeric method code.
							if (tipoCalculo.equals("P")) {
								buf.append(", exr_valorchexamerepasse = ").append(dadosExame.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame())) : "null");
								buf.append(", exr_valorchrepasse = ").append(dadosExame.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH())) : "null");
								buf.append(", exr_valorcustorepasse = ").append(dadosExame.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto())) : "null");
								buf.append(", exr_valorucorepasse = ").append(dadosExame.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco())) : "null");
								buf.append(", exr_valorporterepasse = ").append(dadosExame.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte())) : "null");
								if (dadosExame.getPorte() != null && !Funcoes.textoVazio(dadosExame.getPorte())) {
									buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(dadosExame.getPorte())).append("'");
								}else{
									buf.append(", exr_porterepasse = null ");
								}
							} else {
								DadosExames exameTmp = ExameUtil.getDadosExame(getCodigoFilial(), dadosExame.getCodigo(), dadosMaterial);
								ExameUtil.calculaPrecoExame(getCodigoFilial(), dadosExame, dadosMaterial, registroCaixa[linha].getConvenioRepasseSelecionado(), false, false, false, Integer.valueOf(Integer.parseInt(txtCodRequisicao.getText())), null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
								
								buf.append(", exr_valorchexamerepasse = ").append(exameTmp.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorExame())) : "null");
								buf.append(", exr_valorchrepasse = ").append(exameTmp.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorCH())) : "null");
								buf.append(", exr_valorcustorepasse = ").append(exameTmp.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getCusto())) : "null");
								buf.append(", exr_valorucorepasse = ").append(exameTmp.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getUco())) : "null");
								buf.append(", exr_valorporterepasse = ").append(exameTmp.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorPorte())):"null");
								if(exameTmp.getPorte() != null && !Funcoes.textoVazio(exameTmp.getPorte())) {
									buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(exameTmp.getPorte())).append("'");
								}else{
									buf.append(", exr_porterepasse = null ");
								}
							}
						}

						buf.append(" where fil_codigo = ");
						buf.append(getCodigoFilial());
						buf.append(" and req_codigo = ");
						buf.append(Long.parseLong(txtCodRequisicao.getText().trim()));
						buf.append(" and upper(exa_codigo)=upper('");
						buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 0).toString()));
						buf.append("') and mco_codigo = ");
						buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
						// Recollection logs carry the reason code (column 19) and text (column
						// 15), and both must be non-null here.
						if(isSituacaoRecoleta(i)){
							DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
									String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), novaSituacao, false, modeloExame.getValueAt(i, 19).toString(), modeloExame.getValueAt(i, 15).toString());
						}else{
							DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
								String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), novaSituacao, false);
						}
						if(!cancelarAcaoRecoleta) {
							Conexao.executeUpdate(getCodigoFilial(), st, buf.toString());
						}
						// Exportar alteração
						ExportaFiliais.gravaRequisicao(Integer.parseInt(getCodigoFilial()), Integer.parseInt(txtCodRequisicao.getText()), modeloExame.getValueAt(i, 0).toString(),
								((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo(), "U", "U", st);
						Util.gravaAlteracaoExameRequisicaoParaApoio(st, 
								getCodigoFilial(), 
								txtCodRequisicao.getText(), 
								modeloExame.getValueAt(i, 0).toString(), 
								String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
						if (ParametrosGerais.getExportarInterface() == 0) {
							ExportarInterface.criaInterface(getCodigoFilial(), txtCodRequisicao.getText(), "receber");
						}
						// Atualiza o registro de requisição para interface
						 if(situacaoOrigem.equalsIgnoreCase("R")) {
							ExportarInterface.updateInterfaceExameRequisicao(getCodigoFilial(), 
							 txtCodRequisicao.getText(), dadosExame.getCodigo(), dadosExame.getCodigoMaterialColetado());
						}
						if (Variaveis.exportarWebFilial) {
							String[] comandoExameRequisicao = new String[14];
							comandoExameRequisicao[0] = "codigoBase";
							comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
							comandoExameRequisicao[2] = "codigoRequisicao";
							comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), st);
							comandoExameRequisicao[4] = "codigoExameRequisicao";
							comandoExameRequisicao[5] = modeloExame.getValueAt(i, 0).toString();
							comandoExameRequisicao[6] = "materialExameRequisicao";
							comandoExameRequisicao[7] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
							comandoExameRequisicao[8] = "situacaoExameRequisicao";
							comandoExameRequisicao[9] = modeloExame.getValueAt(i, 5).toString();
							comandoExameRequisicao[10] = "dataEnvioExameRequisicao";
							comandoExameRequisicao[11] = "current_timestamp";
							comandoExportaWeb.add(comandoExameRequisicao);
						}
					}
					// The SIGH check runs for every row, ticked or not, and builds a new
					// integration object each time. Rows not in T, recollection or F queue I, but
					// only without patient-account billing. F with billing also takes that path,
					// and T, recollection or F without billing queue R.
					if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH) {
						IntegracaoHospitalSigh integracaoSig = (IntegracaoHospitalSigh) FabricaIntegracaoHospital.novaIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), ParametrosLocais.getParametro("xmlHospital"), ParametrosGerais.getFiliaisIntegracaoHospital());
						boolean cobranca = integracaoSig.getCobrancaContaPaciente(st, getCodigoFilial(), "" + convenio.getCodigo());
						if (ParametrosGerais.getEventoGeradorIntegracaoHospital().equalsIgnoreCase("M") && IntegracaoHospitalSigh.validaExportacaoRequisicaoSituacaoI(st, getCodigoFilial(), txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo())) && (Boolean) modeloExame.getValueAt(i, 10)) {
							if (!modeloExame.getValueAt(i, 5).toString().equals("T") && !isSituacaoRecoleta(i) && (!modeloExame.getValueAt(i, 5).toString().equals("F") || cobranca)) {
								if (!cobranca) {
									IntegracaoHospitalSigh.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), getCodigoFilial(), "I", "filial", getCodigoFilial(), "codReq", txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat", String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
								}
							} else {
								IntegracaoHospitalSigh.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), getCodigoFilial(), "R", "filial", getCodigoFilial(), "codReq", txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat", String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
							}
						}
					}
					// GHosp is notified only for ticked rows going to recollection, repetition or
					// no result.
					if (isIntegracaoGHosp() && (Boolean) modeloExame.getValueAt(i, 10) && (isSituacaoRecoleta(i) || isSituacaoRepeticao(i) || isSituacaoSemResultado(i))) {
						IntegracaoHospitalGHosp.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(), getCodigoFilial(), txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), "M", "filial", getCodigoFilial(), "codReq", txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat", String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
					}
					// Integração TASY: registra o recebimento do material do exame
					if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.TASY && !Funcoes.textoVazio(integracaoHospital) && (Boolean) modeloExame.getValueAt(i, 10) && recebeuMaterial(i)) {
						AbstractIntegracaoHospital.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), getCodigoFilial(), "M", "filial", getCodigoFilial(), "codReq", txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat", String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
					}
					if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.TASY_WEBSERVICE && !Funcoes.textoVazio(integracaoHospital)) {
						// Column 26 holds the text from which prescription and sequence are read,
						// and both are needed to notify the web service.
						String sequencia = StringUtil.getValor(modeloExame.getValueAt(i, 26).toString(), "NR_SEQUENCIA");
						String prescricao = StringUtil.getValor(modeloExame.getValueAt(i, 26).toString(),	"NR_PRESCRICAO");
						if (!StringUtil.isEmpty(sequencia) && !StringUtil.isEmpty(prescricao)) {
							if (isSituacaoSemResultado(i)) {
								// Collection time is sent day-first with seconds.
								String dataColeta = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date());
								String[] comandos = {"NR_PRESCRICAO", prescricao, "NR_SEQUENCIA", sequencia, "DT_COLETA", dataColeta, "NM_USUARIO", Variaveis.login};
								AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(), Variaveis.filialPadrao, txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), "C", comandos);
							} else if (isSituacaoRecoleta(i)){
								String[] comandos = {"NR_PRESCRICAO", prescricao, "NR_SEQUENCIA", sequencia, "DS_MOTIVO_RECOLETA", modeloExame.getValueAt(i, 15).toString(), "DT_COLETA", "", "NM_USUARIO", Variaveis.login};
								AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(), Variaveis.filialPadrao, txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), "R", comandos);
							}
						}
					}
				}
				if (ParametrosGerais.getExportarInterface() == 0) {
					ExportarInterface.criaInterface(getCodigoFilial(), txtCodRequisicao.getText(), "requisicao");
				}
				// haRecoleta is set in the first pass across every requisition of the multiguide,
				// so once any exam anywhere is marked for recollection, recollection notices are
				// queued for each requisition saved here.
				if (haRecoleta) {
					try{
						// Each channel has its own block check on st2, while the logs are created
						// on st. Any failure in this block is swallowed, so the save goes on.
						if (!SMSUtil.isBloquearSMSRecoleta(getCodigoFilial(), txtCodRequisicao.getText(), st2)) {
							SMSUtil.criaLogSmsComDadosRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), ExportaSMS.TipoSMS.RECOLETA, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
						}
						if (!EmailUtil.isBloquearEmailRecoleta(getCodigoFilial(), txtCodRequisicao.getText(), st2)) {
							EmailUtil.criaLogEmail(getCodigoFilial(), txtCodRequisicao.getText(), null, EmailUtil.TipoEmail.RECOLETA, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, getCodigoFilial()), Variaveis.login, DBUtil.buscaTipoBase(st, getCodigoFilial()));
						}
						if (!PushUtil.isBloquearPushRecoleta(getCodigoFilial(), txtCodRequisicao.getText(), st2)) {
							PushUtil.criaLogPushComDadosRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), TipoPush.RECOLETA, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
						}
						//Verifica se Existe Configuração para Whatsapp de Recoleta
						if (!WhatsAppUtil.isBloquearWhatsappRecoleta(getCodigoFilial(), txtCodRequisicao.getText(), st2)) {
							WhatsAppUtil.criaLogWhatsappComDadosRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), TipoWhatsapp.RECOLETA, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, getCodigoFilial()));
						}
						
					} catch (Exception e) {					  
					}
				}
			}
			// The updates are archived before the web export rows are queued. Those rows are
			// archived by a second call, so a failure between the two calls leaves the updates
			// already archived.
			Conexao.arquivaSQL();
			for (String[] comandoExameRequisicao : comandoExportaWeb) {
				DBUtil.insereExportaWebGerarResultadoPDF(getCodigoFilial(), st, "requisicaoexame", "A", true, false, comandoExameRequisicao);
			}
			Conexao.arquivaSQL();
			retorno = true;
			// Reloads the selected requisition and restores the exam row picked before saving.
			carregarRequisicao(false, tableMultiguia.getSelectedRow());
			tableExame.setRowSelectionInterval(exameSelecionado, exameSelecionado);

			if (limpaCampos) {
				// The collection map is printed only when the local parameter is exactly 1.
				if (ParametrosLocais.getParametro("imprimirMapaColeta") != null && ParametrosLocais.getParametro("imprimirMapaColeta").equals("1")) {
					Impressao.imprimirMapa(getCodigoFilial(), txtCodRequisicao.getText(), false);
				}

				caixa.limpaValores();
				removeSenha();
				limpaCampos();
				controlaCampos(false);
			}
		} catch (Exception sqlex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (1271)");
			}
		} finally{
			// Runs on every exit, including the early return, so both statements are always
			// closed.
			Conexao.fecharStatement(st, st2);
		} 
		return retorno;
	}
}
