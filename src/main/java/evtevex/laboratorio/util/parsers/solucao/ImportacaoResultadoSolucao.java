/*
 * Imports laboratory results from an external lab's XML file into this system's requisition exams
 * and reports what happened to each exam. The user picks a file, importarResultado parses it into
 * an ElementoHPardini tree, checks the batch header and hands every Pedido element to
 * importarResultados. For each Exame child, localizarExameRequisicao maps the order and exam codes
 * to a requisition exam row, and a chain of checks decides whether it can be saved. A Resultado
 * built from the exam's format then produces the text that is stored and exported to the web base.
 * A second pass over the same orders queues SMS, e-mail, push and WhatsApp notices when automatic
 * conferral is configured, and the outcomes collected in modeloRelatorio can be printed with the
 * Imprimir button.
 */
package evtevex.laboratorio.util.parsers.solucao;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.solucao.resultado.CamposRelacionamentoSolucaoUtil;
import evtevex.laboratorio.util.parsers.solucao.resultado.ParserResultadoSolucao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class ImportacaoResultadoSolucao extends AbstractImportadorResultadoLabExterno {
    /**
     * Outcome of one imported exam; descricao is the text adicionarAoModeloRelatorio writes into
     * the report row.
     */
    enum Situacao {
        LANCADO("Lançado"),
        CONFERIDO("Conferido"),
        LANCADO_PARCIALMENTE("Lançado Parcialmente"),
        SEM_COD_EXM_LAB("XML sem campo CodExmLab"),
        NAO_LOCALIZADO("Não Localizado"),
        JA_LANCADO("Já lançado"),
        VERSAO_INCOMPATIVEL("Versão incompatível"),
        CONDICAO_INSATISFEITA("Condição insatisfeita"),
        VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita"),
        SEM_MATERIAL("Sem material"),
    	SEM_RELACIONAMENTO("Sem relacionamento"),
    	;

        String descricao;

        Situacao(String descricao) {
            this.descricao = descricao;
        }
    }

    /**
     * Holds the SQL last run by localizarExameRequisicao so the error dialogs can show it; being
     * static, it is shared by every instance of this importer.
     */
    private static String ULTIMO_SQL = "";
    private static final String FORMATO = "formato";
    private static final String FORMATACAO = "formatacao";
    private static final String CODIGO_LAYOUT = "codigo-layout";
    private static final String CABECALHO = "cabecalho";
    private static final String FORMATO_TEXTO = "formatotexto";

    /**
     * Loaded from the labexterno row in the constructor; automatic conferral and the notification
     * pass need this flag true and a user code present.
     */
    private boolean conferirAutomatico = false;
	private String codigoUsuarioConferenciaAutomatica = null;

	/**
	 * Rows added by adicionarAoModeloRelatorio during an import, printed by the Imprimir button.
	 */
	private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();

    /**
     * Dates in the file are month/day/year and are shown as day/month/year; both formats are
     * static and shared, which is why formataData is synchronized.
     */
    private static final SimpleDateFormat dataSolucao = new SimpleDateFormat("MM/dd/yyyy");
    private static final SimpleDateFormat dataUsuario = new SimpleDateFormat("dd/MM/yyyy");

    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);

    /**
     * Loads this lab's settings for the current default filial. When the query finds no row or
     * fails, automatic conferral stays off and the user code stays null; a failure is shown to the
     * user and the constructor returns early.
     */
    public ImportacaoResultadoSolucao(int codigoLabExterno) {
        super("Importação de resultados", "Importação de resultados do Lab. Solução partir de arquivo XML",
                codigoLabExterno, Protocolo.Solucao, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        getPanelAdicional().add(buttonImprimir);
        
        Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder(
				"select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
		buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and lae_codigo = ").append(codigoLabExterno);
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			if (rs.next()) {
				conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
				// The user code is kept only when the column is neither database null nor empty
				// text; otherwise it stays null, which turns off automatic conferral and the
				// notification pass.
				codigoUsuarioConferenciaAutomatica = !DBUtil.campoNull(rs.getString("usr_codconferir"))
						&& !Funcoes.textoVazio(rs.getString("usr_codconferir")) ? rs.getString("usr_codconferir") : null;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSolucao (62)");
			return;
		} finally {
			Conexao.fecharStatement(st);
		}
    }

    @Override
    protected void importarResultado() {
    	// Stops before any file is chosen when the default filial is not allowed to confer and
    	// generate PDFs.
    	if ( ! Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
			return;
		}
    	try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            // Removing the accept-all filter first leaves the XML filter as the only choice.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Solução (*.xml)", "xml"));
            if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            ElementoHPardini res = ParserResultadoSolucao.analisarXMLSolucao(chooser.getSelectedFile());
            // A null from the parser ends the import without writing any message here.
            if (res == null) {
                return;
			}
            StringBuilder str = new StringBuilder();
            // The root element must be Registro; anything else is reported as an invalid result
            // file and nothing is imported.
            if (!res.getNome().equals("Registro")) {
                setTextoInformacoes("O arquivo \"" + chooser.getSelectedFile().getPath() + "\" não é um XML de resultado válido");
                return;
            }
            // Results are imported only when the file has Lote with a ControleDeLote header; its
            // emitter and emission date and time are shown first, the date converted by
            // formataData.
            if (res.contemFilho("Lote") && res.getFilho("Lote").contemFilho("ControleDeLote")) {
                ElementoHPardini aux = res.getFilho("Lote").getFilho("ControleDeLote");
                str.append("Controle de Lote \n");
                str.append("  Emissor: ").append(aux.getFilho("Emissor").getValor()).append(" \n");
                str.append("  Data Emissão: ").append(formataData(aux.getFilho("DataEmissao").getValor())).append(" \n");
                str.append("  Hora Emissão:   ").append(aux.getFilho("HoraEmissao").getValor()).append(" \n");

                // Periodo is optional; each of its lines is written only when the child tested
                // before it exists.
                aux = aux.getFilho("Periodo");
                if (aux != null) {
                    str.append("Período \n");
                    if (aux.getFilho("Emissor") != null) {
                        str.append("  Data Emissão: ").append(formataData(aux.getFilho("DataEmissao").getValor())).append(" \n");
                    }
                    if (aux.getFilho("HoraEmissao") != null) {
                        str.append("  Hora Emissão:   ").append(aux.getFilho("HoraEmissao").getValor()).append(" \n");
                    }
                }
                setTextoInformacoes(str.toString());

                // Every Pedido under Lote is processed; the header text is already set, so
                // per-exam messages are appended after it.
                importarResultados(res.getFilho("Lote").getFilhos("Pedido"));
            } else {
                setTextoInformacoes("O arquivo \"" + chooser.getSelectedFile().getPath() + "\" não possui a tag lote");
            }
        } catch (Exception e) {
            // Any failure, including an emission date that does not parse, ends the import and
            // shows the message together with the last located SQL.
            ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + ULTIMO_SQL, e.getStackTrace(),
                    "ImportacaoResultadoSolucao: 159");
        }
    }

    /**
     * Processes all orders in two passes sharing three statements: the first saves results, the
     * second queues notifications. Conexao.arquivaSQL runs only after both passes finish; on any
     * exception Conexao.anulaSQL is called instead, its own failure ignored, and the error is
     * shown. When no statement can be obtained nothing is imported and only the progress bar is
     * hidden.
     */
    private void importarResultados(List<ElementoHPardini> pedidos) {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        if (st != null) {
            try {
                progress.setValue(0);
                // Progress advances once per order, not per exam.
                progress.setMaximum(pedidos.size());
                progress.setVisible(true);
                for (ElementoHPardini pedido : pedidos) {
                    progress.setValue(progress.getValue() + 1);
                    for (ElementoHPardini superExame : pedido.getFilhos("Exame")) {
                        // A null register means the exam could not be mapped;
                        // localizarExameRequisicao has already reported why, so the exam is
                        // skipped here without another message.
                        Registro reg = localizarExameRequisicao(pedido, superExame);
                        if (reg == null) {
                        	continue;
						}
                        // The checks run in a fixed order: an already released exam is never
                        // overwritten, an exam whose situation is not empty is reported as lacking
                        // material, and an exam without a relationship row for this lab is
                        // skipped. Only exams that pass all three are saved.
                        if (isExameJaLancado(reg)) {
                            adicionarAoModeloRelatorio(superExame, Situacao.JA_LANCADO, reg);
                        } else if (!isExameColetado(reg)){
                        	adicionarAoModeloRelatorio(superExame, Situacao.SEM_MATERIAL, reg);
                        } else if (!isExameRelacionado(reg)){
                        	adicionarAoModeloRelatorio(superExame, Situacao.SEM_RELACIONAMENTO, reg);
                        	setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|"
                                    + reg.getString("exa_codigo") + " - Sem relacionamento", false);
                        }else{
                            boolean salvoParcial = reg.getString("exr_situacao").equals("P"); 
                            // When the situation is P, the format is the FORMATACAO register built
                            // in localizarExameRequisicao; otherwise localizarFormatacao supplies
                            // it.
                            Registro formatacao = salvoParcial ? (Registro)reg.getValor("formatacao") : localizarFormatacao(reg);
                            Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(reg.getString("req_codigo"), reg.getString("exa_codigo"),
                                    reg.getString("mco_codigo"), reg.getString("fil_codigo"), false, false);
                            // Values taken from the file's Exame element are merged over the
                            // exam's own data, so a key present in both takes the file's value.
                            dados.putAll(CamposRelacionamentoSolucaoUtil.getMapCampoValor(superExame));
                            Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(reg.getString("fil_codigo"),
                                    reg.getString("req_codigo"), reg.getString("pac_codigo"), reg.getString("exa_codigo"),
                                    reg.getString("mco_codigo"), reg.getString("met_codigo"));
                            Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), reg.getString("fil_codigo"));
                            // When histories exist but none are keyed by code, they are reloaded
                            // with a null exam code.
                            if(!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()){
                                historicos = ExameUtil.getHistoricos(null, reg.getString("fil_codigo"));
                            }
                            dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),
                                    reg.getString("mco_codigo")));
                            // Ordering of previous results is 0 when the general parameter is C
                            // and 1 for any other value.
                            Resultado res = new Resultado(formatacao.getString(FORMATO), dados, resAnterior,
                                    ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1,
                                    historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"));
                            res.atualizarComponentes();
                            // An unmet condition leaves the exam untouched: the report row and
                            // message are written and the loop moves to the next exam.
                            if (!res.verificarCondicao()) {
                                adicionarAoModeloRelatorio(superExame, Situacao.CONDICAO_INSATISFEITA, reg);
                                setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|"
                                        + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
                                continue;
                            }
                            // Completeness is evaluated only for exams that allow partial saving;
                            // all others are always saved as complete.
                            boolean completo = true;
                            if (reg.getBoolean("exa_salvaparcial")) {
                                completo = res.resultadoCompleto(true);
                            }
                            // Example: an exam with exa_salvaparcial true whose Resultado reports
                            // it incomplete is stored with situation P and the partial text; every
                            // other saved exam gets L and the full text.
                            String novaSituacao = completo ? "L" : "P";
                            String resultado = completo ? res.getResultado() : res.getResultadoParcial();
                            Util.gravaAlteracaoExameRequisicaoParaApoio(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));
                            boolean marcarConferido = false;
                            // Validation is consulted only with automatic conferral configured. A
                            // return of 1 marks the result conferred, 2 neither confers nor
                            // reports, and any other value adds a VALIDACAO_INSATISFEITA row and a
                            // message; the result is still saved below, so that exam also gets a
                            // LANCADO or LANCADO_PARCIALMENTE row.
                            if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null) {
                                int verificacao = res.verificarValidacao();
                                marcarConferido = verificacao == 1;
                                if (!marcarConferido && verificacao != 2) {
                                    adicionarAoModeloRelatorio(superExame, Situacao.VALIDACAO_INSATISFEITA, reg);
                                    setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + reg.getString("req_codigo") + "|"
                                        + reg.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""), false);
                                }
                            }
							// The link between the requisition and the file's CodAmostra for this
							// lab is inserted only when existeRequisicaoLabExterno finds none for
							// that filial, lab, requisition and sample.
							if (!existeRequisicaoLabExterno(reg.getInt("fil_codigo"), codigoLabExterno, reg.getInt("req_codigo"),
									pedido.getFilho("CodAmostra").getValor())) {
								inserirDadosRequisicao(st, codigoLabExterno, pedido.getFilho("CodAmostra").getValor(), reg.getString("fil_codigo"),
										reg.getInt("req_codigo"));
							}
							
							boolean validacaoCompulsoria =  res.verificarValidacaoCompulsoria() == 1 ;
							boolean validacaoResultadoCritico =  res.verificarValidacaoResultadoCritico() == 1 ;
                            // reg is passed in both register positions; the save uses the format's
                            // met_codigo and the conferral decision made above.
                            salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido,
                                    codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);
                            // Web export happens only when the filial has a base type set and is
                            // not web stand-alone; a failure reading the filial data is shown and
                            // export is skipped.
                            if (exportarBaseWeb(reg)) {
                                Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, reg.getString("fil_codigo"), reg.getString("req_codigo"),
                                        reg.getString("exa_codigo"), reg.getString("mco_codigo"), resultado, false);
                                exportarParaWeb(st, getCodigoBaseWeb(reg.getString("fil_codigo")), novaSituacao, reg, mapa, resultado,
                                        formatacao.getString(FORMATO_TEXTO));
                                if (ExportaWeb.isGerarPdfResultado(st2, reg.getString("fil_codigo"))) {
                                	ExportaWeb.enviarResultadoPDF(st2, reg.getString("fil_codigo"), reg.getString("req_codigo"), getCodigoBaseWeb(reg.getString("fil_codigo")));
                    			}
                            }
                            adicionarAoModeloRelatorio(superExame, completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO)
                                    : Situacao.LANCADO_PARCIALMENTE, reg);
                            // With the collection-date parameter on, both the date and the time
                            // used to pick the previous result come from exr_datamaterial;
                            // otherwise both are the current moment.
                            Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new java.util.Date();
                            Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new java.util.Date();
                            atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));
                            ExportaWeb.atualizaPaginaOrdemExameWeb(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), Variaveis.codigoBaseWeb);
                            editarRequisicaoExportaFiliais(st2, reg);
                            // After saving, the exam's interfacing situation is set to code 8.
                            DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"),
                                reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
                            // The filial and requisition codes are passed through preencheZero
                            // with their configured digit counts, so the message shows them in the
                            // same combined form as CodPedLab.
                            setTextoInformacoes("\nResultado recebido para: " + Funcoes.preencheZero(reg.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial())
                                 + Funcoes.preencheZero(reg.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao())
                                 + "|" + reg.getString("exa_codigo") + " - " + (completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO)
                                         : Situacao.LANCADO_PARCIALMENTE), false);
                        }
                    }
                }
                // The second pass runs localizarExameRequisicao again for every exam, so each exam
                // that could not be mapped has its message written a second time. Each of the four
                // channels is queued only with automatic conferral on, a non-empty user code and
                // no block for that requisition; the first pass's outcome for the exam is not
                // consulted here.
                for (ElementoHPardini pedido : pedidos) {
					for (ElementoHPardini superExame : pedido.getFilhos("Exame")) {
						Registro reg = localizarExameRequisicao(pedido, superExame);
						if (reg != null) {
							if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && 
									!SMSUtil.isBloquearSMSExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)) {
			               		SMSUtil.criaLogSmsComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), 
			    					ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
							}
							if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && 
									!EmailUtil.isBloquearEmailExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)) {
								EmailUtil.criaLogEmail(reg.getString("fil_codigo"), reg.getString("req_codigo"), null,
										EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(),
										ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
										DBUtil.buscaBaseWeb(st, reg.getString("fil_codigo")), Variaveis.login,
	    					            DBUtil.buscaTipoBase(st, reg.getString("fil_codigo")));
							}
							if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && 
									!PushUtil.isBloquearPushExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)) {
			               		PushUtil.criaLogPushComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), 
			    					TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
							}
							if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) &&
									!WhatsAppUtil.isBloquearWhatsappExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)) {
			               		WhatsAppUtil.criaLogWhatsappComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), 
			    					TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(), 
			    					ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(),
       					            DBUtil.buscaBaseWeb(st, reg.getString("fil_codigo")));
							}
						}
					}
				}
                Conexao.arquivaSQL();
                // The print button is enabled once both passes finish without an exception.
                buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > -1);
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception e1) {
                }
                ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + ULTIMO_SQL, e.getStackTrace(),
                        "ImportacaoResultadoSolucao: 283");
            } finally {
                Conexao.fecharStatement(st, st2, st3);
            }
        }
        // Hidden on every path, including when no statement was available.
        progress.setVisible(false);
    }

    /**
     * Maps one Exame of a Pedido to a requisition exam register, or returns null after reporting
     * why. CodPedLab must hold exactly the filial digits followed by the requisition digits; for
     * example, with 2 filial digits and 6 requisition digits, 01000123 gives filial 01 and
     * requisition 000123. An order without CodPedLab returns null with no message, and an exam
     * without CodExame or a code of the wrong length is passed on as SEM_COD_EXM_LAB.
     */
    private Registro localizarExameRequisicao(ElementoHPardini pedido, ElementoHPardini superExame) throws SQLException {
        Statement st = Conexao.getStatement();
        if (st != null) {
            if (pedido.contemFilho("CodPedLab")) {
                if (!superExame.contemFilho("CodExame")) {
                	adicionarAoModeloRelatorio(superExame, Situacao.SEM_COD_EXM_LAB, null);
                } else {
                    // CodPedLab: código da filial seguido do código da requisição
                    String req = pedido.getFilho("CodPedLab").getValor();
                    if (req.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
                        // Codes of the right length that are not numeric, or contain a decimal
                        // separator, are rejected as not generated by this system.
                        if (!Funcoes.isNumeric(req) || req.contains(".") || req.contains(",")) {
                            setTextoInformacoes("Requisição: " + req + " não gerada pelo Evtevex ignorada na importação\n", false);
                            return null;
                        }
                        String filial = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        req = req.substring(ParametrosGerais.getDigitosTuboFilial());
                        String exaSolucao = superExame.getFilho("CodExame").getValor();
                        String mcoSolucao = superExame.getFilho("CodMaterial").getValor();
                        // Joins the requisition with its exams, patient, exam settings, collection
                        // material and the external lab batch tables; the filter keeps only rows
                        // whose stored lab XML mentions the file's exam and material codes.
                        StringBuilder sql = new StringBuilder("select \n");
                        sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo,  a.req_idade, a.req_anomes, \n");
                        sql.append("  b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, g.met_codigo, \n");
                        sql.append("  c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
                        sql.append("  d.exa_salvaparcial, g.ele_xmllabexterno, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, \n");
                        sql.append("  a.req_guia, b.exr_solicitadotiss, b.exr_codautorizacao \n");
                        sql.append("from requisicao a \n");
                        sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
                        sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
                        sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
                        sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
                        sql.append("left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
                        sql.append("left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo \n");
                        sql.append("where \n");
                        sql.append("  a.fil_codigo = ").append(filial).append(" and \n");
                        sql.append("  a.req_codigo = ").append(req).append(" and \n");
                        sql.append("  a.req_excluida = false and b.exr_excluido = false and \n");
                        sql.append("  g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' and \n");
                        // Quotes in the file's codes are doubled before they go into the pattern.
                        // The pattern ends with % right after the code, so any stored code that
                        // starts with the file's code also matches; only the first row returned is
                        // used.
                        sql.append("  upper(g.ele_xmllabexterno) ilike '%<").append("codigo-exame").append(">").append(exaSolucao.toUpperCase().replace("'", "''")).append("%' and ");
                        sql.append("  upper(g.ele_xmllabexterno) ilike '%<").append("codigo-material").append(">").append(mcoSolucao.toUpperCase().replace("'", "''")).append("%'");
                        ResultSet res = Conexao.executeQuery(st, ULTIMO_SQL = sql.toString());
                        if (res.next()) {
                            // The register also gets the layout code chosen from filial,
                            // con_codigo and des_codigo, and the value getCabecalhoRodape returns
                            // for that layout.
                            Registro reg = new Registro(res);
                            reg.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(filial, res.getString("con_codigo"), res.getString("des_codigo")));
                            reg.setValor(CABECALHO, ExameUtil.getCabecalhoRodape(filial, reg.getString(CODIGO_LAYOUT)));
                            // The format register read back when the situation is P: FORMATO holds
                            // exr_resultado, the value of pegaResultadoExame in the query, and
                            // met_codigo the method from the relationship table.
                            Registro formatacao = new Registro();
                            formatacao.setValor(FORMATO, reg.getValor("exr_resultado"));
                            formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
                            reg.setValor(FORMATACAO, formatacao);
                            return reg;
                        } else {
                        	// No matching row sends the exam to the report as NAO_LOCALIZADO; with
                        	// a null register only a message is written.
                        	adicionarAoModeloRelatorio(superExame, Situacao.NAO_LOCALIZADO, null);
                        }
                    } else {
                    	adicionarAoModeloRelatorio(superExame, Situacao.SEM_COD_EXM_LAB, null);
                    }
                }
            }
        }
        return null;
    }
    

    @Override
    public void actionPerformed(ActionEvent e) {
    	// The print button prints the collected report; all other actions go to the base importer.
    	if (e.getSource() == buttonImprimir) {
    		RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
    	} else {
    		super.actionPerformed(e);
    	}
    }

    /**
     * Writes one report row, splitting filial and requisition from CodPedLab the same way as
     * localizarExameRequisicao. Nothing happens when the parent order lacks a CodPedLab of the
     * expected length or the exam lacks CodExame. Without a register holding exa_codigo and
     * mco_codigo, only an informational message is written and no row is added. The material code
     * must parse as an integer.
     */
    private void adicionarAoModeloRelatorio(ElementoHPardini superExame, Situacao situacao, Registro exame) {
    	ElementoHPardini pedido = superExame.getPai();
    	if (pedido != null && pedido.contemFilho("CodPedLab")
    			&& pedido.getFilho("CodPedLab").getValor().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
    			&& superExame.contemFilho("CodExame")) {
    		String exaSolucao = superExame.getFilho("CodExame").getValor();
    		String mcoSolucao = superExame.getFilho("CodMaterial").getValor();
    		String requisicao = pedido.getFilho("CodPedLab").getValor();
    		String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
			if (exame == null || !exame.possuiCampo("exa_codigo") || !exame.possuiCampo("mco_codigo")) {
				setTextoInformacoes(String.format("Requisição %s não possui o exame externo %s%s ou exame não relacionado no Evtevex ", pedido.getFilho("CodPedLab").getValor(), exaSolucao, mcoSolucao));
				return;
			}
			String exa = exame.getString("exa_codigo");
			String mco = exame.getString("mco_codigo");
			RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio,
					filial, requisicao, exa, Integer.valueOf(Integer.parseInt(mco)), situacao.descricao);
		}
    }

    /**
     * True when this lab has a non-empty relationship XML for the register's filial, exam and
     * material. On success that XML is stored in reg as ele_xmllabexterno, and its codigo-exame
     * and codigo-material values select the examessolucao row whose XML is stored as eso_xml when
     * one exists; a missing examessolucao row does not change the answer. A null register returns
     * false.
     */
    private boolean isExameRelacionado(Registro reg) throws SQLException {
    	if (reg != null) {
    		String fil = reg.getString("fil_codigo");
        	String exa = reg.getString("exa_codigo");
        	String mco = reg.getString("mco_codigo");
    		StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
    		sql.append(" where fil_codigo = ").append(fil);
    		sql.append(" and exa_codigo = ? and mco_codigo = ").append(mco);
    		sql.append(" and lae_codigo = ").append(codigoLabExterno);
    		sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
    		Statement st = Conexao.getStatement();
    		PreparedStatement ps = null, psSolucao = null;
    		try {
    		ps = st.getConnection().prepareStatement(sql.toString());
    		ps.setString(1, exa);
    		ResultSet rs = ps.executeQuery();
    		if (rs.next()) {
    			if (rs.getInt("lae_codigo") == codigoLabExterno) {
    				String xml = rs.getString("ele_xmllabexterno");
    				reg.setValor("ele_xmllabexterno", xml);
    				exa = StringUtil.getValor(xml, "codigo-exame");
    				mco = StringUtil.getValor(xml, "codigo-material");
    				StringBuilder sqlBuilder = new StringBuilder();
    				sqlBuilder.append("select eso_xml from examessolucao where fil_codigo = ").append(fil);
    				sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
    				sqlBuilder.append(" and eso_codexame = ? and eso_codmaterial = ? ");
    				psSolucao = st.getConnection().prepareStatement(sqlBuilder.toString());
    				psSolucao.setString(1, exa);
    				psSolucao.setString(2, mco);
    				rs = psSolucao.executeQuery();
    				if (rs.next()) {
    					reg.setValor("eso_xml", rs.getString("eso_xml"));
    				}
    				return true;
    			} else {
					return false;
				}
    		} else {
				return false;
			}
    		} finally {
    			Conexao.fecharStatement(st);
    			Conexao.fecharStatement(ps, psSolucao);
    		}
    	} else {
			return false;
		}
    }

    /**
     * Situations L, C, I, E and O count as already released; L is what this importer writes for a
     * complete result, while P, its partial situation, is not in the list.
     */
    private boolean isExameJaLancado(Registro reg) {
        String sit = reg.getString("exr_situacao");
        return sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O");
    }

    /**
     * Only an exam whose situation text is empty counts as collected; a null register returns
     * false.
     */
    private boolean isExameColetado(Registro reg) {
    	return reg != null && Funcoes.textoVazio(reg.getString("exr_situacao"));
	}
    
    private int pegaTipoDias(String tipo) {
        if ("A".equals(tipo)) {
            return 365;
        } else if ("M".equals(tipo)) {
            return 31;
        } else {
            return 1;
        }
    }

    /**
     * Converts the file's month/day/year text to day/month/year by swapping the first two fields.
     * Synchronized because the two shared SimpleDateFormat instances are not thread-safe; an
     * unparseable value throws ParseException to the caller.
     */
    private synchronized String formataData(String data) throws ParseException {
        return dataUsuario.format(dataSolucao.parse(data));
    }

	/**
	 * Decides per filial whether results go to the web base; a missing filial record returns
	 * false, and so does any error, which is also shown to the user.
	 */
	private boolean exportarBaseWeb(Registro reg) {
		try {
			Statement st = Conexao.getStatement();
			FilialService filService = new FilialService();
			FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, reg.getString("fil_codigo"));
			if (!carregouVO(filialVO)) {
				return false;
			}
			return isExportarBaseWeb(filialVO);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSolucao: 261");
			return false;
		}
	}

	private boolean carregouVO(FilialVO filialVO) {
		return filialVO != null;
	}

	/**
	 * Requires a non-empty base type and a filial that is not web stand-alone.
	 */
	private boolean isExportarBaseWeb(FilialVOAux filialVO) {
		return !Funcoes.textoVazio(filialVO.getTipoBase()) && !filialVO.isWebStandAlone();
	}
	
	/**
	 * Records the requisition exam for ExportaFiliais with U as both operation codes; failures are
	 * shown but do not stop the import.
	 */
	private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
		try {
			ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"),
					reg.getInt("mco_codigo"), "U", "U", st);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSolucao (560)");
		}
	}

    public static long getModuloAcesso() {
        return 904000201L;
    }

	@Override
	protected void importarResultadoWs() {
		
	}

}
