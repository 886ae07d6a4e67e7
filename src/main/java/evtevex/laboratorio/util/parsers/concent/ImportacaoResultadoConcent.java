/*
 * Imports exam results from an external laboratory's XML file into the local exam requests. First
 * parse walks the document and fills three collections: catalog layouts in examesCadastro,
 * patients in pacientes, and requests with their samples and result lines in requisicoes. Then
 * importarResultado matches each result to an exam row of a local request and builds a data map
 * from the result lines. It renders that map through the stored result template with Resultado,
 * then saves, optionally confirms and exports it. Each outcome goes both to the information text
 * and to modeloRelatorio, which the Imprimir button prints. A second pass over the same requests
 * only queues SMS, e-mail, push and WhatsApp logs. The batch ends with Conexao.arquivaSQL, or with
 * Conexao.anulaSQL when an exception escapes.
 */
package evtevex.laboratorio.util.parsers.concent;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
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
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One screen per external lab code; the lab code given to the constructor selects both the
 * settings row read there and the relationship rows used by every lookup.
 */
public class ImportacaoResultadoConcent extends AbstractImportadorResultadoLabExterno  {

	/**
	 * A top-level "resultados" element whose versao attribute differs from this value, ignoring
	 * case, makes parse stop and report the file as invalid.
	 */
	private static String VERSAO = "20060809";
	/**
	 * Keys stored inside Registro objects; FORMATACAO holds a nested Registro whose FORMATO entry
	 * is the result template and whose met_codigo is the method, while CODIGO_LAYOUT and CABECALHO
	 * are filled by localizaExameRequisicao.
	 */
	private static final String FORMATO = "formato";
	private static final String FORMATACAO = "formatacao";
	private static final String CODIGO_LAYOUT = "codigo-layout";
	private static final String CABECALHO = "cabecalho";
    private static final String FORMATO_TEXTO = "formatotexto";
    private static final String VERSAO_EXAME = "versaoExameLabExterno";

	/**
	 * Filled by parsePacientes and searched linearly by locatePaciente, so patients must appear in
	 * the file before the requests that refer to them.
	 */
	private ArrayList<PacienteConcent> pacientes = new ArrayList<PacienteConcent>();
	/**
	 * One entry per solicitacao element whose codigo_lis is numeric; requests with a non-numeric
	 * code are reported and never added here.
	 */
	public ArrayList<RequisicaoConcent> requisicoes = new ArrayList<RequisicaoConcent>();
	/**
	 * Catalog layouts keyed by the exam codigo attribute; parseExameResultado drops any result
	 * whose code is missing here, so catalog exame elements must come before the requests in
	 * document order.
	 */
	private Map<String, ExameAlvaro> examesCadastro = new HashMap<String, ExameAlvaro>();

	/**
	 * Printing is enabled at the end of a successful import, and only when the report model has at
	 * least one row.
	 */
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir",'I',this,null,null,false);
	private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
	/**
	 * Taken from the lab configuration key processarEnter; when true, importarResultado rewrites
	 * the selected file before it is parsed.
	 */
	public boolean adicionarEnterNaTagResultado = false;
    /**
     * Automatic confirmation needs both this flag and a non-null
     * codigoUsuarioConferenciaAutomatica; either one alone does nothing.
     */
    private boolean conferirAutomatico = false;
    private String codigoUsuarioConferenciaAutomatica = null;
    /**
     * Lab-level switch that, together with the global ParametrosGerais.isAgruparGuiasInterface,
     * makes processarPaiFilhos search every guide of a multi-guide request.
     */
    private boolean agruparMultiguia = false;

    /**
     * Outcome labels; descricao is the text written both to the information area and to the report
     * rows.
     */
    enum Situacao {
		LANCADO("Lançado"),
		CONFERIDO("Conferido"),
		LANCADO_PARCIALMENTE("Lançado Parcialmente"),
		NAO_LOCALIZADO("Não Localizado"),
		JA_LANCADO("Já lançado"), 
		VERSAO_INCOMPATIVEL("Versão incompatível"), 
		CONDICAO_INSATISFEITA("Condição insatisfeita"),
        VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita"),
		SEM_RELACIONAMENTO("Sem relacionamento"),
		SEM_MATERIAL("Sem material"),
		LAYOUT_ATUALIZADO("Layout atualizado, mas não relacionado");

		String descricao;

		Situacao(String descricao) {
			this.descricao = descricao;
		}
	}

	/**
	 * Reads the settings of this lab for the default branch from labexterno. When no row matches,
	 * the field defaults stay: no rewrite, no automatic confirmation and no multi-guide grouping.
	 * Errors are shown to the user and the statement is closed in every case.
	 */
	public ImportacaoResultadoConcent(int codigoLabExterno) {
		super("Importação de resultados",
				"Importação de resultados do Laboratório Concent a partir de arquivo XML",
				codigoLabExterno,
				Protocolo.Concent, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
		getPanelAdicional().add(buttonImprimir);
        Statement st = Conexao.getStatement();

        // coalesce turns a null lae_conferirautomatico into false, so getBoolean reads a defined
        // value.
        StringBuilder buf = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir, lae_agruparmultiguias from labexterno ");
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("   and lae_codigo = ").append(codigoLabExterno);
        try {
            ResultSet rs = Conexao.executeQuery(st,buf);
            if(rs.next()) {
                // processarEnter changes the default only when the configuration text exists and
                // holds a non-blank value for that key.
                if (!DBUtil.campoNull(rs.getString("lae_configuracao")) && (StringUtil.getValor(rs.getString("lae_configuracao"),"processarEnter").trim().length() > 0)) {
                    adicionarEnterNaTagResultado = StringUtil.getBoolean(rs.getString("lae_configuracao"),"processarEnter");
                }
                conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
                agruparMultiguia = rs.getBoolean("lae_agruparmultiguias");
                // A null or blank user code becomes null, which turns automatic confirmation off
                // at the check inside importarResultado.
                codigoUsuarioConferenciaAutomatica = !DBUtil.campoNull(rs.getString("usr_codconferir")) && !Funcoes.textoVazio(rs.getString("usr_codconferir")) ? rs.getString("usr_codconferir") : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"ImportacaoResultadoConcent (128)");
        } finally {
            Conexao.fecharStatement(st);
        }
	}

	/**
	 * Returns the parsed Document, or null after showing an error dialog; the caller must test for
	 * null before using it.
	 */
	private Document analisarXML(File arquivo) {
		Document doc = null;
		try {
			doc = XMLUtil.analisarXML(arquivo);
		}catch(Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível analisar o XML.\n"+e.getMessage(), e.getStackTrace());
		}finally{
			return doc;
		}
	}

	/**
	 * Runs the whole import for one chosen file. The steps are: optional newline rewrite, parse,
	 * first pass to locate, render and save each result, second pass for notification logs, then
	 * commit. Every exam that is skipped still writes a line of text and, where possible, a report
	 * row, and the loop moves on to the next exam.
	 */
	@Override
	protected void importarResultado() {
        // Returns without any message when Funcoes.permiteConferirGerarPdf refuses the default
        // branch.
        if(!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) return;

		JFileChooser chooser = ComponenteFactory.novoJFileChooser();
		// Removing the accept-all filter leaves only the .xml filter in the dialog.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Concent (*.xml)", "xml"));
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                // Splits the raw text at "/>" so each piece ends at one self-closing element, and
                // puts the delimiter back on every piece except the last. Literal newlines inside
                // the resultado attribute become &#xD; references, because an XML parser would
                // turn a raw newline in an attribute value into a space.
                if (adicionarEnterNaTagResultado) {
                    String arquivo = StringUtil.lerArquivoTexto(chooser.getSelectedFile());
                    String[] linhas = arquivo.split("/>");
                    StringBuilder b = new StringBuilder();
                    StringBuilder novoArquivo = new StringBuilder();

                    for (int j=0; j < linhas.length; j++) {
                        b.setLength(0);
                        b.append(linhas[j]);
                        if (j != linhas.length-1) {
                            b.append("/>");
                        }
                        int pos = -1;
                        int pos2 = -1;
                        // tratamento do campo Resultado
                        if (
                            (pos = b.indexOf("<resultado")) > 0 && (pos2 = b.indexOf(" resultado",pos)) > pos) {
                                int posAspasInicio = -1;
                                int posAspasFim = -1;
                                // The first two double quotes after the attribute name delimit its
                                // value, for example resultado="a\nb" gives tmp "a\nb". With fewer
                                // than two quotes posAspasFim stays -1, substring throws, and the
                                // catch below aborts the import with a message.
                                for (int i=pos2; i < b.length(); i++) {
                                    if (b.toString().charAt(i)=='"') {
                                        if (posAspasInicio != -1) {
                                            posAspasFim=i;
                                            break;
                                        } else {
                                            posAspasInicio=i;
                                        }
                                    }
                                }
                                String tmp = b.substring(posAspasInicio+1,posAspasFim);
                                // A value that already holds &#xD; is left untouched, so running
                                // the rewrite again on the same file does not encode it twice.
                                if (tmp.indexOf("&#xD;")<0) {
                                    tmp = tmp.replaceAll("\n", "&#xD;").replaceAll("\r", "");
                                    b.delete(posAspasInicio+1,posAspasFim);
                                    b.insert(posAspasInicio+1,tmp);
                                }
                        }
                        novoArquivo.append(b);
                    }
                    // The selected file on disk is overwritten with the rewritten text, and that
                    // file is what analisarXML then parses.
                    StringUtil.escreverArquivoTexto(chooser.getSelectedFile().getPath(),novoArquivo.toString());
                }
            } catch (Exception e) {
                Funcoes.mensagem(this,"Não foi possível importar os resultados.\nMensagem: " + e.getMessage(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            Document doc = analisarXML(chooser.getSelectedFile());
            if(doc == null) {
                setTextoInformacoes("Não foi possível analisar o arquivo: "+chooser.getSelectedFile().getPath());
                return;
            } 

			Element raiz = doc.getDocumentElement();
			// All three collections are cleared before parse so data from a previous import on
			// this screen is not merged in.
			requisicoes.clear();
			pacientes.clear();
			examesCadastro.clear();
			parse(XMLUtil.getElementosFilhos(raiz));
			// The list is never null here; it is empty when the version check failed or no request
			// had a numeric codigo_lis.
			if (requisicoes == null || requisicoes.size() == 0) {
				setTextoInformacoes("O arquivo informado não possui requisições a serem importadas!");
				return;
			}

			// st carries the lookups and writes, while st2 and st3 are extra statements handed to
			// the save and web-export helpers that need more than one open cursor.
			Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();
			if (st == null) return;
			try {
				// The bar advances by one per request, not per exam.
				progress.setValue(0);
				progress.setMaximum(requisicoes.size());
				progress.setVisible(true);

				for (RequisicaoConcent reqConcent: requisicoes) {
					progress.setValue(progress.getValue()+1);
					// A code shorter than the branch digit count cannot be split into branch and
					// request, so the request is reported and skipped.
					if (reqConcent.codigoEvtevex.length() < ParametrosGerais.getDigitosTuboFilial()) {
						setTextoInformacoes("\nNão foi possível importar: Sem código de requisição no Evtevex. Código Concent: "+reqConcent.codigoConcent, false);
						continue;
					}

					for (ExameResultadoConcent exResultado : reqConcent.exames) {

                        // The code is split by the configured branch width; with a width of 2,
                        // "0112345" gives fil_codigo "01" and req_codigo "12345".
                        String fil_codigo = reqConcent.codigoEvtevex.substring(0,ParametrosGerais.getDigitosTuboFilial());
                        String req_codigo = reqConcent.codigoEvtevex.substring(ParametrosGerais.getDigitosTuboFilial());

                        // This first call passes false, so it only locates rows; notification logs
                        // are created by the second pass after all saves.
                        LinkedList<Registro> listaRegistros = processarPaiFilhos(st, st2, reqConcent, exResultado, fil_codigo,
                                req_codigo, false);

                        if(listaRegistros == null || listaRegistros.size() == 0) {
                            setTextoInformacoes(String.format("\nNão foi possível importar: Não existe o exame na requisição do Evtevex Fil.: %s Req.: %s. Código Concent:%s ",
                                    fil_codigo, req_codigo, reqConcent.codigoConcent), false);
                            adicionarAoModeloRelatorio(reqConcent, exResultado, Situacao.NAO_LOCALIZADO);
                            continue;
                        }

                        for(Registro reg : listaRegistros) {

                            if(reg == null) continue;

                            //Verifica se já está lançado
                            if (exameLancado(reg)) {
                                setTextoInformacoes(String.format("\nRequisição do Concent: %s exame %s %s",reqConcent.codigoConcent,
                                        exResultado.codigo,Situacao.JA_LANCADO.descricao), false);
                                adicionarAoModeloRelatorio(reqConcent, exResultado, Situacao.JA_LANCADO);
                                continue;
                            }
                            //Verifica se está coletado
                            else if (!exameColetado(reg) && reg != null && !reg.getString("exr_situacao").equals("P")) {
                                setTextoInformacoes(String.format("\nRequisição do Concent: %s exame %s %s",reqConcent.codigoConcent,
                                        exResultado.codigo,Situacao.SEM_MATERIAL.descricao), false);
                                adicionarAoModeloRelatorio(reqConcent, exResultado, Situacao.SEM_MATERIAL);
                                continue;
                            }
                            //Verifica se existe relacionamento
                            else if (!exameRelacionado(reg)) {
                                adicionarAoModeloRelatorio(reqConcent, exResultado, Situacao.SEM_RELACIONAMENTO);
                                setTextoInformacoes("\nNão foi possível importar: "+reg.getString("req_codigo")
                                        +"|"+reg.getString("exa_codigo")+" - Sem relacionamento", false);
                                continue;
                            }
                            // processarPaiFilhos put the child code in exa_codigo so the
                            // relationship check above used the child; from here on exa_codigo is
                            // the parent for saving, and exameFilho keeps the child for data keys.
                            if(reg.getValor("examePai") != null) {
                                // nas tags o código será o do exame Pai
                                reg.setValor("exa_codigo",reg.getString("examePai"));
                            }
                            boolean salvoParcial = reg.getString("exr_situacao").equals("P");
                            // A partially saved exam reuses the template built by
                            // localizaExameRequisicao from its current stored result, while any
                            // other status looks it up through localizarFormatacao.
                            Registro formatacao = salvoParcial ? (Registro) reg.getValor(FORMATACAO) : localizarFormatacao(reg);
                            if (formatacao == null) {
                                setTextoInformacoes("\nNão foi possível importar: "+reg.getString("req_codigo")
                                        +"|"+reg.getString("exa_codigo")+" - Formatação não encontrada",false);
                                continue;
                            }
                            //Levanta os dados atuais de formatação
                            ExameAlvaro exConcentSalvo = new ExameAlvaro(reg.getString("ele_xmllabexterno"));
                            ExameAlvaro exConcentNovo = examesCadastro.get(exResultado.codigo);
                            //Concatena as informações do laudo
                            Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(reg.getString("req_codigo"),
                                    reg.getString("exa_codigo"),reg.getString("mco_codigo"),reg.getString("fil_codigo"),false, false);
                            String resultadoAtual = "";

                            // Keys depend on the sample of each line. For a line with code L1 on a
                            // sample described "30min." whose stored layout lists time "30", the
                            // keys are L1_tempo_30, descricao_tempo_30 and unidade_tempo_30. Only
                            // the first matching time is used.
                            for (LinhaResultadoConcent linha : exResultado.linhasResultado) {
                                LinhaResultado linhaEstrutura = exConcentSalvo.getLinha(linha.codigo);
                                if (linhaEstrutura != null && !linhaEstrutura.getTempos().isEmpty()) {
                                    // usa apenas o primeiro tempo cuja descrição coincide com a da amostra
                                    for(String tempo : linhaEstrutura.getTempos()) {
                                        String descricao = tempo+"min.";
                                        AmostraConcent amostra = reqConcent.amostras.get(linha.codigoAmostra);
                                        if(amostra != null && descricao.equals(amostra.descricao)) {
                                            dados.put(linha.codigo+"_tempo_"+tempo, linha.resultado);
                                            dados.put("descricao_tempo_"+tempo, linha.descricao);
                                            dados.put("unidade_tempo_"+tempo, linha.unidade);
                                            adicionaValorExameDesmembrado(reg, dados, linha);
                                            break;
                                        }
                                    }
                                } else if (!linha.codigoAmostra.equals("0") && reqConcent.amostras.get(linha.codigoAmostra) !=null && reqConcent.amostras.get(linha.codigoAmostra).descricao.equals("basal")) {
                                    dados.put(linha.codigo+"_tempo_"+"0",linha.resultado);
                                    dados.put(linha.codigo,linha.resultado);
                                    dados.put("descricao_"+linha.codigo, linha.descricao);
                                    dados.put("unidade_"+linha.codigo, linha.unidade);

                                    resultadoAtual = getXmlResultadoAtual(reg, resultadoAtual, linha);

                                    adicionaValorExameDesmembrado(reg, dados, linha);
                                } else {

                                    // Sample "0" also gets a _tempo_0 key; every other sample only
                                    // gets the plain code, descricao_ and unidade_ keys.
                                    if (linha.codigoAmostra.equals("0")) {
                                        dados.put(linha.codigo+"_tempo_"+linha.codigoAmostra,linha.resultado);
                                    }
                                    dados.put(linha.codigo,linha.resultado);
                                    dados.put("descricao_"+linha.codigo, linha.descricao);
                                    dados.put("unidade_"+linha.codigo, linha.unidade);

                                    resultadoAtual = getXmlResultadoAtual(reg, resultadoAtual, linha);

                                    adicionaValorExameDesmembrado(reg, dados, linha);
                                }
                                // Complementary fields are keyed as line code, underscore, field
                                // code, so for line L1 and field F2 the key is L1_F2.
                                for (CampoResultadoConcent campo : linha.camposCompl) {
                                    dados.put(linha.codigo+"_"+campo.codigo, campo.resultado);
                                }
                            }
                            if (!Funcoes.textoVazio(exResultado.resultadoAntibiogramas)) {
                                dados.put("antibiogramas",exResultado.resultadoAntibiogramas);
                            }
                            if (!Funcoes.textoVazio(exResultado.grafico)) {
                                // The curve text is replaced by the Base64 text of the image that
                                // getGrafico draws.
                                dados.put("grafico",getGrafico(exResultado.grafico));
                            }

                            dados.put("codigo",reqConcent.codigoConcent);
                            dados.put("codigo_aol",reqConcent.codigoAOL);
                            dados.put("observacao",exResultado.observacao);
                            dados.put("metodologia",exResultado.metodo);
                            dados.put("data_rst",exResultado.dataResultado);
                            dados.put("desc_exame",exConcentSalvo.getDescricao());
                            dados.put("cod_exame_alv",exConcentSalvo.getCodigo());
                            dados.put("data_alt",exConcentSalvo. getDataAlteracao());
                            // The reference value from the file wins only when it exists and
                            // differs from the stored one; otherwise the stored layout's value is
                            // used.
                            dados.put("valor_ref", exConcentNovo != null && exConcentNovo.getValorReferencia() != null && !exConcentNovo.getValorReferencia().equals(exConcentSalvo.getValorReferencia()) ? exConcentNovo.getValorReferencia() : exConcentSalvo.getValorReferencia());
                            dados.put("cod_mat_alv",exConcentSalvo.getMaterial());

                            //Aplicar o formato para montar o resultado
                            Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(fil_codigo,
                                    reg.getString("req_codigo"),reg.getString("pac_codigo"),reg.getString("exa_codigo"),
                                    reg.getString("mco_codigo"),reg.getString("met_codigo"));
                            dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"),reg.getString("req_codigo"),
                                    reg.getString("exa_codigo"),reg.getString("mco_codigo")));
                            Map<String,Map<String,String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"),reg.getString("fil_codigo"));
                            // When histories exist but none are keyed by code for this exam, they
                            // are loaded again for the branch with no exam filter.
                            if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
                                historicos = ExameUtil.getHistoricos(null,reg.getString("fil_codigo"));
                            }
                            // The first Resultado is rendered only to obtain getResultado(), which
                            // seeds the second, fully configured Resultado through its last
                            // argument.
                            Resultado res = new Resultado(formatacao.getString(FORMATO), dados);
                            res.atualizarComponentes();
                            res = new Resultado(null, formatacao.getString(FORMATO), dados, null, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false,res.getResultado());
                            res.atualizarComponentes();
                            // A false condition skips the exam without saving anything.
                            if (!res.verificarCondicao()) {
                                adicionarAoModeloRelatorio(reqConcent, exResultado, Situacao.CONDICAO_INSATISFEITA);
                                setTextoInformacoes("\nNão foi possível importar: "+reg.getString("req_codigo")
                                        +"|"+reg.getString("exa_codigo")+" - Condição insatisfeita", false);
                                continue;
                            }


                            // Only exams flagged exa_salvaparcial can come out partial; all others
                            // are treated as complete even when fields are missing.
                            boolean completo = true;
                            if (reg.getBoolean("exa_salvaparcial")) {
                                completo = res.resultadoCompleto(true);
                            }

                            String novaSituacao = completo ? "L" : "P"; // Verifica se está completo o exame ou parcial
                            String resultado = completo ? res.getResultado() : res.getResultadoParcial(); // Pega o resultado correto

                            Util.gravaAlteracaoExameRequisicao(st, reg.getString("req_codigo"), reg.getString("exa_codigo"),
                                    reg.getString("mco_codigo"));

                            //testa se irá conferir o exame
                            boolean marcarConferido = false;
                            // Confirmation is tried only for complete results. verificarValidacao
                            // returning 1 marks the exam confirmed, 2 leaves it unconfirmed
                            // without a report row, and any other value adds a
                            // VALIDACAO_INSATISFEITA row while the result is still saved as
                            // launched.
                            if(conferirAutomatico && codigoUsuarioConferenciaAutomatica != null) {
                                if(completo) {
                                    int verificacao = res.verificarValidacao();
                                    marcarConferido = verificacao == 1;
                                    if(!marcarConferido && verificacao != 2) {
                                        adicionarAoModeloRelatorio(reqConcent, exResultado, Situacao.VALIDACAO_INSATISFEITA);
                                        setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: "+reg.getString("req_codigo")
                                                +"|"+reg.getString("exa_codigo")+(!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - "+res.getMensagemValidacao() : ""), false);
                                    }
                                }
                            }

                            // The link between the local request and the external request code is
                            // inserted only once per request.
                            if (!existeRequisicaoLabExterno(reg.getInt("fil_codigo"), codigoLabExterno, reg.getInt("req_codigo"), reqConcent.codigoConcent)) {
                                inserirDadosRequisicao(st, codigoLabExterno, reqConcent.codigoConcent, reg.getString("fil_codigo"), reg.getInt("req_codigo"));
                            }
                            //Verifica se possui uma expressão de critica para validação do resultado
                            boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
                            boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;
                            //Salva o exame
                            salvarTabelaExameRequisicao(st, st2, ImportacaoResultadoConcent.this, resultado,novaSituacao,
                                    formatacao.getString("met_codigo"),reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica,
                                    validacaoCompulsoria, validacaoResultadoCritico, null);

                            // Web export runs only for branches configured for it, and the PDF
                            // upload is a further option checked on st2.
                            if(exportarBaseWeb(fil_codigo)) {
                                Map mapa = ResultadosUtil.geraResultadoParaWeb(st,
                                        st2, st3, fil_codigo, reg.getString("req_codigo"),
                                        reg.getString("exa_codigo"), reg.getString("mco_codigo"), resultado,false);

                                exportarParaWeb(st, getCodigoBaseWeb(fil_codigo), novaSituacao,
                                        reg, mapa, resultado, formatacao.getString(FORMATO_TEXTO));
                                if(ExportaWeb.isGerarPdfResultado(st2, fil_codigo)) {
                                    ExportaWeb.enviarResultadoPDF(st2, fil_codigo, reg.getString("req_codigo"), getCodigoBaseWeb(fil_codigo));
                                }
                            }
                            // Complete and confirmed gives CONFERIDO, complete alone gives
                            // LANCADO, and anything else gives LANCADO_PARCIALMENTE; the message
                            // below uses the same rule.
                            adicionarAoModeloRelatorio(reqConcent, exResultado, completo
                                                                ?
                                                                    marcarConferido
                                                                    ?
                                                                        Situacao.CONFERIDO
                                                                        :
                                                                            Situacao.LANCADO
                                                                :
                                                                    Situacao.LANCADO_PARCIALMENTE);
                            if (completo) {
                                // When the parameter is on, the control table is keyed by the
                                // material date of the exam; otherwise the current time is used.
                                Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
                                Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
                                atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));
                            }
                            atualizarPaginaOrdemExameWeb(st, reg);
                            editarRequisicaoExportaFiliais(st2, reg);
                            atualizarSituacaoExameInterfaceamento(st, reg);
                            setTextoInformacoes("\nResultado recebido para: "+ Funcoes.preencheZero(reg.getString("fil_codigo"),ParametrosGerais.getDigitosTuboFilial())
                                    + Funcoes.preencheZero(reg.getString("req_codigo"),ParametrosGerais.getDigitosTuboRequisicao())
                                    +"|"+reg.getString("exa_codigo")+" - "+ (completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE), false);
                        }

                    }
                }

                // The second pass repeats the lookups with isLogEmailSMS true, only after every
                // result has been saved, so notifications refer to the saved state.
                for (RequisicaoConcent reqConcent: requisicoes) {
                    if (reqConcent.codigoEvtevex.length() < ParametrosGerais.getDigitosTuboFilial()) {
                        continue;
                    }

                    for (ExameResultadoConcent exResultado : reqConcent.exames) {

                        String fil_codigo = reqConcent.codigoEvtevex.substring(0,ParametrosGerais.getDigitosTuboFilial());
                        String req_codigo = reqConcent.codigoEvtevex.substring(ParametrosGerais.getDigitosTuboFilial());

                        processarPaiFilhos(st, st2, reqConcent, exResultado, fil_codigo, req_codigo, true);
                    }
                }

                // Reached only when neither pass threw; any exception goes to the catch, which
                // calls anulaSQL and shows the error instead.
                Conexao.arquivaSQL();
				buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
			}catch(Exception e) {
				try {Conexao.anulaSQL();}catch(Exception e1) {}
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoConcent: 69");
			}finally {
				Conexao.fecharStatement(st, st2, st3);
			}
            progress.setVisible(false);
		}
	}

    private String getXmlResultadoAtual(Registro reg, String resultadoAtual, LinhaResultadoConcent linha) {
        String tag = (reg.getValor("exameFilho")==null ? reg.getValor("exa_codigo").toString() : reg.getValor("exameFilho").toString());
        tag = tag.toLowerCase();
        resultadoAtual += "<"+tag+">";
        resultadoAtual += linha.resultado;
        resultadoAtual += "</"+tag+">";
        return resultadoAtual;
    }

    /**
     * Adds keys only for exams reached through a split parent. For line L1, child C and material 7
     * the key is "L1@C#7", and a matching "unidade_" key holds the unit.
     */
    private void adicionaValorExameDesmembrado(Registro reg, Map<String, Object> dados, LinhaResultadoConcent linha) {
        if (reg.getString("examePai") != null) {
            String chave = linha.codigo.trim()+"@"+reg.getString("exameFilho")+"#"+reg.getString("mco_codigo");
            dados.put(chave, linha.resultado);
            dados.put("unidade_"+chave, linha.unidade);
        }
    }

    /**
     * Returns the rows that can receive this result. For each guide number it temporarily sets
     * reqConcent.codigoEvtevex to branch plus guide, looks up the exam itself, and through
     * getExamesDesmembrados looks up a split parent of the exam. The request code is set back at
     * the end of each iteration. With isLogEmailSMS true it also queues notification logs for
     * every row found.
     */
    private LinkedList<Registro> processarPaiFilhos(Statement st, Statement st2, RequisicaoConcent reqConcent,
                                                    ExameResultadoConcent exResultado, String fil_codigo,
                                                    String req_codigo, boolean isLogEmailSMS) throws Exception {

        LinkedList<Registro> retorno = new LinkedList<Registro>();
        Integer[] multiguias = null;
        // Grouping applies when either the global parameter or this lab's setting is on; otherwise
        // only the request itself is searched.
        boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || agruparMultiguia;
        if(agruparMultiguias) {
            multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);
        } else {
            // Integer.parseInt throws on a non-numeric request code, and the exception reaches the
            // caller's catch.
            multiguias = new Integer[] {Integer.parseInt(req_codigo)};
        }

        for(Integer multiguia : multiguias){
            String codigoEvtevexAux = reqConcent.codigoEvtevex;
            // Branch and guide are padded with '0' to the configured widths so
            // localizaExameRequisicao can split the code again by the same widths.
            reqConcent.codigoEvtevex = StringUtil.preencheString(fil_codigo,ParametrosGerais.getDigitosTuboFilial(),'0',1)+
                    StringUtil.preencheString(multiguia.toString(),ParametrosGerais.getDigitosTuboRequisicao(),'0',1);

            Registro exameSeparado = localizaExameRequisicao(reqConcent, exResultado, st);
            if(exameSeparado != null) {
                retorno.add(exameSeparado);
                // Each of the four channels is queued only when this is the notification pass,
                // automatic confirmation is on with a user set, and the channel is not blocked for
                // the request.
                if (isLogEmailSMS && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !SMSUtil.isBloquearSMSExamePronto(exameSeparado.getString("fil_codigo"),exameSeparado.getString("req_codigo"),st)) {
                    SMSUtil.criaLogSmsComDadosRequisicao(exameSeparado.getString("fil_codigo"), exameSeparado.getString("req_codigo"), ExportaSMS.TipoSMS.RESULTADO,st,st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(),false, ParametrosGerais.getConferencia());
                }
                if (isLogEmailSMS && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !EmailUtil.isBloquearEmailExamePronto(exameSeparado.getString("fil_codigo"),exameSeparado.getString("req_codigo"),st)) {
                    EmailUtil.criaLogEmail(exameSeparado.getString("fil_codigo"),exameSeparado.getString("req_codigo"),null, EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st,exameSeparado.getString("fil_codigo")),Variaveis.login, DBUtil.buscaTipoBase(st,exameSeparado.getString("fil_codigo")));
                }
                if (isLogEmailSMS && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !PushUtil.isBloquearPushExamePronto(exameSeparado.getString("fil_codigo"), exameSeparado.getString("req_codigo"), st)) {
                    PushUtil.criaLogPushComDadosRequisicao(exameSeparado.getString("fil_codigo"), exameSeparado.getString("req_codigo"), TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                }
                if (isLogEmailSMS && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !WhatsAppUtil.isBloquearWhatsappExamePronto(exameSeparado.getString("fil_codigo"), exameSeparado.getString("req_codigo"), st)) {
                    WhatsAppUtil.criaLogWhatsappComDadosRequisicao(exameSeparado.getString("fil_codigo"), exameSeparado.getString("req_codigo"), TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st,exameSeparado.getString("fil_codigo")));
                }
            }

            // A non-null pai means this exam is a child of a split exam in this guide; the parent
            // row is then located and relabelled with the child's code and layout.
            ExameDesmembrado pai =  getExamesDesmembrados(fil_codigo, multiguia.toString(), String.valueOf(codigoLabExterno), exResultado.codigoEvtevex, exResultado.materialEvtevex);
            if (pai != null) {
                // The exam code is swapped to the parent only for the lookup and restored right
                // after, so later steps still see the child code.
                String codigoEvtevexTemp = exResultado.codigoEvtevex;
                exResultado.codigoEvtevex =  pai.getCodigoExame();
                Registro reg = localizaExameRequisicao(reqConcent, exResultado, st);
                exResultado.codigoEvtevex = codigoEvtevexTemp;
                if(reg != null){
                    // Only the first child is used, so the child list must not be empty.
                    reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());  // nas tags o código será o do exame Filho
                    reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
                    reg.setValor("examePai", pai.getCodigoExame());
                    reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
                    exResultado.codigoEvtevex = codigoEvtevexTemp;
                    retorno.add(reg);

                    if (isLogEmailSMS && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !SMSUtil.isBloquearSMSExamePronto(reg.getString("fil_codigo"),reg.getString("req_codigo"),st)) {
                        SMSUtil.criaLogSmsComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), ExportaSMS.TipoSMS.RESULTADO,st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
                    }
                    if (isLogEmailSMS && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !EmailUtil.isBloquearEmailExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st)) {
                        EmailUtil.criaLogEmail(reg.getString("fil_codigo"), reg.getString("req_codigo"), null, EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, reg.getString("fil_codigo")), Variaveis.login, DBUtil.buscaTipoBase(st, reg.getString("fil_codigo")));
                    }
                    if (isLogEmailSMS && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !PushUtil.isBloquearPushExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st)) {
                        PushUtil.criaLogPushComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                    }
                    if (isLogEmailSMS && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !WhatsAppUtil.isBloquearWhatsappExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st)) {
                        WhatsAppUtil.criaLogWhatsappComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st,reg.getString("fil_codigo")));
                    }
                }
            }

            reqConcent.codigoEvtevex = codigoEvtevexAux;
        }
        return retorno;
    }

    /**
     * Checks the codes before querying. A short request code or a missing exam or material adds a
     * CONDICAO_INSATISFEITA row, while a non-numeric material writes only a message. An exam
     * absent from the request returns null silently through examePossuiExameRequisicao. On success
     * the row is returned with the layout code, header and a FORMATACAO entry built from the
     * current stored result.
     */
    private Registro localizaExameRequisicao(RequisicaoConcent requisicao, ExameResultadoConcent exame, Statement st) throws SQLException {
		String fil = "";
		String req = requisicao.codigoEvtevex;
		String exa = exame.codigoEvtevex;
		String mco = exame.materialEvtevex;
		// The code needs at least branch digits plus request digits; with widths 2 and 6 that is 8
		// characters.
		if (Funcoes.textoVazio(req) || (req.length() < (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())) ) {
			adicionarAoModeloRelatorio(requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
			setTextoInformacoes("\nNão foi possível importar: Sem código de requisição no Evtevex. Código Concent: "+requisicao.codigoConcent, false);
			return null;
		} else if (Funcoes.textoVazio(exa) || Funcoes.textoVazio(mco)) {
			adicionarAoModeloRelatorio(requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
			setTextoInformacoes("\nNão foi possível importar: Não existe o exame na requisição do Evtevex. Código Concent: "+requisicao.codigoConcent, false);
			return null;
		} else if (!Funcoes.isNumeric(mco)) {
			setTextoInformacoes("\nNão foi possível importar: Não existe o exame na requisição do Evtevex. Código Concent: "+requisicao.codigoConcent, false);
			return null;
		}
		fil = req.substring(0,ParametrosGerais.getDigitosTuboFilial());
		req = req.substring(ParametrosGerais.getDigitosTuboFilial());

        if(new ExameRequisicaoService().examePossuiExameRequisicao(st,fil,req,exa,mco)) {
            StringBuilder sql = getSqlLocalizaExame(fil,req,exa,mco);
            ResultSet res = Conexao.executeQuery(st,sql.toString());
            if(res.next()) {
                Registro reg = new Registro(res);
                reg.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(fil,res.getString("con_codigo"),res.getString("des_codigo")));
                reg.setValor(CABECALHO, ExameUtil.getCabecalhoRodape(fil, reg.getString(CODIGO_LAYOUT)));
                Registro formatacao = new Registro();
                // FORMATO holds the current stored result text, which importarResultado uses as
                // the template when the exam was saved partially.
                formatacao.setValor(FORMATO, reg.getValor("exr_resultado"));
                formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
                reg.setValor(FORMATACAO, formatacao);
                return reg;
            } else {
                setTextoInformacoes(String.format("\nNão foi possível importar: Não existe o exame na requisição do Evtevex Fil.: %s Req.: %s. Código Concent:%s ",
                                fil, req, requisicao.codigoConcent),false);
                adicionarAoModeloRelatorio(requisicao, exame, Situacao.NAO_LOCALIZADO);
                return null;
            }
        } else {
            return null;
        }
	}

  /**
   * Each entry separated by ";" is one flag character followed by hexadecimal digits, so every
   * entry needs at least one character. The highest value found sets the vertical scale passed to
   * criarImagem.
   */
  private String getGrafico(String pontos) {
      List<String[]> coordenadas = new LinkedList<String[]>();
      Double pontoMaisAlto = Double.valueOf(0);

      for (String hex : pontos.split(";")) {
        Double ponto = ponto(hex.substring(1));
        if (ponto > pontoMaisAlto) pontoMaisAlto = ponto;
        coordenadas.add(new String[] {hex.substring(0,1), String.valueOf(ponto)});
      }

      java.awt.Image i = Toolkit.getDefaultToolkit().createImage(criarImagem(coordenadas, pontoMaisAlto).getSource());
      return new org.apache.commons.codec.binary.Base64().encodeAsString(ImagemUtils.imageToByte(i));
  }

  /**
   * Reads hexadecimal digits, where characters outside 0-F, lowercase included, count as 0. The
   * place value starts at 16 to the power of the length, so "A" gives 10×16 = 160, then 1.6, and
   * "1F" gives 1×256 + 15×16 = 496, then 4.96.
   */
  private Double ponto(String ponto) {
    Double ret = Double.valueOf(0);
    String hex = "0123456789ABCDEF";
    int x = ponto.length();
    for (int i =0;i < ponto.length(); i++) {
      int pos = hex.indexOf(String.valueOf(ponto.charAt(i)));
      pos = pos == -1 ? 0 : pos;
      Double d = Math.pow(Double.parseDouble("16"), Double.parseDouble(String.valueOf(x)));
      ret += (pos * d);
      x--;
    }
    return ret/100;

  }

  /**
   * Draws a 640×480 black polyline on white. Point pos sits at x = pos×640/max with integer
   * division, so 4 points land at 0, 160, 320 and 480. The height is y = 480 −
   * round(value×480/highest) − 1; with highest 4.96, value 2.48 gives 239. When every value is 0,
   * 0/0 is NaN, Math.round gives 0 and y is 479.
   */
  private BufferedImage criarImagem(List<String[]> coordenadas, double pontoMaisAlto) {
    int px1, py1, px2, py2;
    BufferedImage b = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
    Graphics g = b.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 640, 480);
    g.setColor(Color.BLACK);

    px1 = 0;
    py1 = 480;

    int max = coordenadas.size();
    int pos = 0;
    for(String[] coordenada : coordenadas) {
      px2 = Long.valueOf(Math.round((pos * 640) / max)).intValue();
      py2 = (int) (480 - Math.round(Double.parseDouble(coordenada[1]) * 480 / pontoMaisAlto) - 1);
      g.drawLine(px1, py1, px2, py2);
      // Entries flagged "B" also get a line from the bottom edge at the previous x up to the new
      // point.
      if(coordenada[0].equals("B")) {
        g.drawLine(px1, 480, px2 - 1, py2 );
      }

      // The next segment starts one pixel to the right of this point.
      px1 = px2 +1;
      py1 = py2;
      pos++;
    }
    return b;
  }

    private ExameAlvaro getExameConcent(String codigoFilial, String codigoExameConcent) {
		Statement st = Conexao.getStatement();
		try {
			String sql = "select alv_xml from examesAlvaro where fil_codigo = "+codigoFilial+" and alv_codexame = '"+textoSql(codigoExameConcent)+"'";
			ResultSet rs = st.executeQuery(sql);
			if (rs.next()) {
				return new ExameAlvaro(rs.getString("alv_xml"));
			}
		} catch(Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoConcent: 237");
		} finally {
			Conexao.fecharStatement(st);
		}
		return null;
	}

	/**
	 * Compares the stored layout with the one from the file by change date and by each stored
	 * line's code and description. When both differ, or only the structure differs, it reports
	 * VERSAO_INCOMPATIVEL and returns false. When only the date differs it writes the new date
	 * through atualizaVersaoLayoutExame and returns true.
	 */
	public boolean verificarVersao(Registro reg, RequisicaoConcent requisicao, ExameResultadoConcent exResultado, ExameAlvaro exConcentSalvo,  ExameAlvaro exConcentNovo ) {
		boolean mesmaVersao = exConcentSalvo.getDataAlteracao().equals(exConcentNovo.getDataAlteracao());
		boolean mesmaVersaoEstrutura = true;
		if (exConcentSalvo.getLinhasResultado() != null && exConcentNovo.getLinhasResultado() != null ||
				exConcentSalvo.getLinhasResultado().size() != exConcentNovo.getLinhasResultado().size()) {
			for (LinhaResultado linhaAntiga : exConcentSalvo.getLinhasResultado()) {
				LinhaResultado linhaNova = exConcentNovo.getLinha(linhaAntiga.getCodigo());
				if (linhaNova != null && linhaNova.getDescricao().equalsIgnoreCase(linhaAntiga.getDescricao())) {
					continue;
				} else {
					mesmaVersaoEstrutura = false;
					break;
				}
			}
		}
		if ((!mesmaVersao) && (!mesmaVersaoEstrutura)) {
			adicionarAoModeloRelatorio(requisicao, exResultado, Situacao.VERSAO_INCOMPATIVEL);
			setTextoInformacoes("\nNão foi possível importar: "+reg.getString("req_codigo")
					+"|"+reg.getString("exa_codigo")+" - Versão incorreta (estrutura e versão)", false);
			return false;
		} else if (mesmaVersao && !mesmaVersaoEstrutura) {
			adicionarAoModeloRelatorio(requisicao, exResultado, Situacao.VERSAO_INCOMPATIVEL);
			setTextoInformacoes("\nNão foi possível importar: "+reg.getString("req_codigo")
					+"|"+reg.getString("exa_codigo")+" - Versão incorreta (estrutura)", false);
			return false;
		} else if (!mesmaVersao && mesmaVersaoEstrutura) {
			atualizaVersaoLayoutExame(reg, exResultado);
			return true;
		}

		return true;
	}

    /**
     * Writes the file's change date into two stored XML texts: the relationship XML in
     * examematcoletalabexterno and the catalog XML in examesalvaro. Rows are matched by the codigo
     * and material values read from the relationship XML. reg must already hold alv_xml, which
     * exameRelacionado sets.
     */
    private void atualizaVersaoLayoutExame(Registro reg, ExameResultadoConcent exame) {
    	// atualiza o exame do banco e atualiza o alvaro
    	Statement st = Conexao.getStatement();
    	try {
    		ExameAlvaro exaConcent = new ExameAlvaro(reg.getString("ele_xmllabexterno"));
			exaConcent.setDataAlteracao(exame.dataAlteracao);
			String exa = StringUtil.getValor(reg.getString("ele_xmllabexterno"),"codigo");
			String mco = StringUtil.getValor(reg.getString("ele_xmllabexterno"),"material");

			StringBuilder bui = new StringBuilder("");
			bui.append("update examematcoletalabexterno set \n");
			bui.append("  ele_xmllabexterno = '").append(textoSql(exaConcent.getXml())).append("' \n");
			bui.append("where \n");
			bui.append("  fil_codigo = ").append(reg.getString("fil_codigo")).append(" and \n");
			bui.append("  exa_codigo = '").append(textoSql(exa)).append("' and \n");
			bui.append("  mco_codigo = ").append(mco).append(" and \n");
			bui.append("  lae_codigo = ").append(codigoLabExterno).append(" \n");

			Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());

			exaConcent = null;
			exaConcent = new ExameAlvaro(reg.getString("alv_xml"));
			exaConcent.setDataAlteracao(exame.dataAlteracao);

			bui.setLength(0);
			bui.append("update examesalvaro set alv_xml = '").append(textoSql(exaConcent.getXml())).append("' ");
			bui.append(" where fil_codigo = ").append(reg.getString("fil_codigo"));
			bui.append(" and lae_codigo = ").append(codigoLabExterno);
			bui.append(" and alv_codexame = '").append(textoSql(exa)).append("'");
			bui.append(" and alv_codmaterial = '").append(textoSql(mco)).append("' ");

			Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());
    	} catch(SQLException e){
    		ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoConcent: 268");
    	} finally {
    		Conexao.fecharStatement(st);
    	}
    }

	public static long getModuloAcesso() {
		return 904000201L;
	}

	/**
	 * Walks elements in document order and descends into any unknown element that has children. A
	 * matching "resultados" element is only checked, and its children are not walked. On a version
	 * mismatch the return skips the remaining siblings at that level. Exame elements inside a
	 * solicitacao are handled by parseSolicitacao, not here.
	 */
	public void parse(List<Element> elements) {
		for(Element e : elements) {
			if(e.getNodeName().equalsIgnoreCase("resultados")) {
				if (!e.getAttribute("versao").equalsIgnoreCase(VERSAO)) {
					setTextoInformacoes("O arquivo selecionado não é um XML de resultado válido");
					return;
				}
			} else if (e.getNodeName().equalsIgnoreCase("exame")) {
				parseExameCadastro(e);
			} else if (e.getNodeName().equalsIgnoreCase("pacientes")) {
				parsePacientes(XMLUtil.getElementosFilhos(e));
			} else if(e.getNodeName().equalsIgnoreCase("solicitacao")) {
				parseSolicitacao(e);
			} else if(e.hasChildNodes()) {
				parse(XMLUtil.getElementosFilhos(e));
			}
		}
	}

	/**
	 * Builds one layout from the attributes and its linhasresultado children; units are optional
	 * on both the exam and its lines. A repeated code replaces the earlier entry.
	 */
	private void parseExameCadastro(Element element) {
		ExameAlvaro exame = new ExameAlvaro();
		String codigoExame = element.getAttribute("codigo");
		
		verificaCodigoExame(codigoExame, null);

		exame.setCodigo(codigoExame);
		exame.setDescricao(element.getAttribute("descricao"));
		exame.setDataAlteracao(element.getAttribute("dataalteracao"));
		
		if (element.hasAttribute("unidade")){
			exame.setUnidade(element.getAttribute("unidade"));
		}

		List<Element> list = XMLUtil.getElementosFilhos(element);
		for(Element e : list) {
			if (e.getNodeName().equalsIgnoreCase("linhasresultado")) {
				for (Element l : XMLUtil.getElementosFilhos(e)) {
					LinhaResultado linha = new LinhaResultado();
					linha.setCodigo(l.getAttribute("codigo"));
					linha.setDescricao(l.getAttribute("descricao"));
					
					if (l.hasAttribute("unidade")){
						linha.setUnidade(l.getAttribute("unidade"));
					}
					exame.getLinhasResultado().add(linha);
				}
			} else if (e.getNodeName().equalsIgnoreCase("valorreferencia") && !Funcoes.textoVazio(e.getTextContent())) {
				exame.setValorReferencia(e.getTextContent().trim());
			}
		}
		examesCadastro.put(codigoExame, exame);
	}
	
	/**
	 * A code without '-' only adds a warning, and the caller goes on processing the exam.
	 */
	private void verificaCodigoExame(String codigoExame, String solicitacao){
		if(codigoExame.indexOf('-') < 0) {
			anexarTextoInformacoes("Código de exame incorreto para o exame "+codigoExame+
					(solicitacao == null ? "" : " da solicitação "+solicitacao)+
					", o material não foi informado - verifique a estrutura do arquivo.\n");
		}
	}

	/**
	 * Every child element becomes a patient whatever its tag name; missing attributes come back
	 * from getAttribute as empty strings.
	 */
	private void parsePacientes(List<Element> elements) {
		for(Element e:elements) {
			PacienteConcent paciente = new PacienteConcent();
			paciente.codigoConcent = e.getAttribute("codigo");
			paciente.codigoEvtevex = e.getAttribute("codigo_lis");
			paciente.codigoAOL = e.getAttribute("codigo_aol");
			paciente.dataNascimento = e.getAttribute("datanasc");
			paciente.nome = e.getAttribute("nome");
			paciente.sexo = e.getAttribute("sexo");
			pacientes.add(paciente);
		}
	}

	/**
	 * Builds one request with its samples and exams. The patient is found by matching codigo_aol
	 * to the "paciente" attribute. A non-numeric codigo_lis stops here, so the request and its
	 * exams are never added.
	 */
	private void parseSolicitacao(Element element) {
		RequisicaoConcent requisicao = new RequisicaoConcent();
		requisicao.codigoConcent = element.getAttribute("codigo");
		requisicao.codigoEvtevex = element.getAttribute("codigo_lis");
		requisicao.codigoAOL = element.getAttribute("codigo_aol");
		requisicao.paciente = locatePaciente(element.getAttribute("paciente"));

		if (!Funcoes.isNumeric(requisicao.codigoEvtevex)){
			setTextoInformacoes("\nNão foi possível importar: Código incorreto da requisição Evtevex. Código Álvaro: "+requisicao.codigoConcent, false);
			return;
		}
		
		// The map is built before the exams are parsed and is their fallback when a result line
		// carries no id_lis.
		HashMap<String, String> examesEvtevex = localizaExameEvtevex(requisicao, element.getAttribute("paciente"));

		List<Element> list = XMLUtil.getElementosFilhos(element);
		requisicao.exames = new ArrayList<ExameResultadoConcent>();
		for(Element e : list) {
			if (e.getNodeName().equalsIgnoreCase("amostras")) {
				parseAmostras(XMLUtil.getElementosFilhos(e), requisicao);
			} else if (e.getNodeName().equalsIgnoreCase("exame")) {
				parseExameResultado(e, requisicao, examesEvtevex);
			}
		}
		requisicoes.add(requisicao);
	}
	
	/**
	 * Returns the unit of the first line with the given code, or null when no line matches.
	 */
	private String buscaUnidadeLinhas(ExameAlvaro exame, String codigo) {
		String unidade = null;
		for (LinhaResultado linha : exame.getLinhasResultado()) {
			if (null != linha) {
				if (linha.getCodigo().equals(codigo)) {
					unidade = linha.getUnidade();
					break;
				}
			}
		}		
		return unidade;
	}

	/**
	 * Converts one exam element into an ExameResultadoConcent, or drops it when its code is absent
	 * from the catalog. Observations from the exam and from each result line are joined, each
	 * ending in a newline.
	 */
	private void parseExameResultado(Element e, RequisicaoConcent requisicao,  HashMap<String, String> examesEvtevex) {
		String codigoExame = e.getAttribute("codigo");
		verificaCodigoExame(codigoExame, requisicao.codigoEvtevex);
		
		if (!examesCadastro.containsKey(codigoExame)) {
			return;
		}
		ExameAlvaro exameCadastro = examesCadastro.get(codigoExame);
		
		ExameResultadoConcent exame = new ExameResultadoConcent();
		exame.codigo = codigoExame;
		exame.dataResultado = e.getAttribute("dataresultado");
		exame.metodo = e.getAttribute("metodo");
		exame.normal = e.getAttribute("normal");
		exame.dataAlteracao = exameCadastro.getDataAlteracao();
		exame.descricao = exameCadastro.getDescricao();
		StringBuilder observacao = new StringBuilder();

		if(!Funcoes.textoVazio(e.getAttribute("observacao"))) {
			observacao.append(trocaCaracteres(e.getAttribute("observacao")+"\n"));
		}
		List<Element> elements = XMLUtil.getElementosFilhos(e);
		StringBuilder resultadoAntibiogramas = new StringBuilder("");
		String grafico = null;
		for (Element ele:elements) {
			if (ele.getNodeName().equals("resultado")) {
				LinhaResultadoConcent linha = new LinhaResultadoConcent();
				linha.codigo = ele.getAttribute("linharesultado");
				linha.codigoAmostra = ele.getAttribute("amostra");
				linha.resultado = trocaCaracteres(ele.getAttribute("resultado"));
				
				if (ele.hasAttribute("unidade")) {
					linha.unidade = ele.getAttribute("unidade");
				} else {
					linha.unidade = buscaUnidadeLinhas(exameCadastro, linha.codigo);
				}
				
				if(!Funcoes.textoVazio(ele.getAttribute("observacao"))) {
					observacao.append(trocaCaracteres(ele.getAttribute("observacao")+"\n"));
				}

				// id_lis has the form exam|material, so "EX1|12" gives codigoEvtevex "EX1" and
				// material "12". index > 0 requires a non-empty exam part, and each line
				// overwrites these exam-level fields, so the last line wins.
				String lis = ele.getAttribute("id_lis");
				int index = lis.indexOf("|");
				if (index > 0) {
					exame.codigoEvtevex = lis.substring(0, lis.indexOf("|"));
					exame.materialEvtevex = lis.substring(lis.indexOf("|")+1);
				} else if (examesEvtevex.containsKey(exame.codigo)) {
					lis = examesEvtevex.get(exame.codigo);
					exame.codigoEvtevex = lis.substring(0, lis.indexOf("|"));
					exame.materialEvtevex = lis.substring(lis.indexOf("|")+1);
				}

				exame.linhasResultado.add(linha);
			} else if(ele.getNodeName().equals("camposcomplementares")) {
				for (Element element : XMLUtil.getElementosFilhos(ele)) {
					CampoResultadoConcent campo = new CampoResultadoConcent();
					campo.codigo = element.getAttribute("codigo");
					campo.resultado = trocaCaracteres(element.getAttribute("resultado"));
					// Complementary fields attach to the most recent result line before them;
					// fields that come before any line are dropped.
					if (exame.linhasResultado.size() > 0) {
						exame.linhasResultado.get(exame.linhasResultado.size()-1).camposCompl.add(campo);
					}
				}
			} else if (ele.getNodeName().equals("antibiograma")) {
					// Each antibiotic adds one text line: its name, " - ", the resistance text
					// from getResistencia, then the mic attribute when it is present.
					for (Element element : XMLUtil.getElementosFilhos(ele)) {
						CampoResultadoConcent campo = new CampoResultadoConcent();
						resultadoAntibiogramas.append(element.getAttribute("antibiotico")).append(" - ");
						resultadoAntibiogramas.append(campo.getResistencia(element.getAttribute("resistencia")));
						if (element.hasAttribute("mic")) {
							resultadoAntibiogramas.append(element.getAttribute("mic"));
						}
						resultadoAntibiogramas.append("\n");
					}
			} else if (ele.getNodeName().equals("curvas")) {
					// Only the last curve child's pontos is kept.
					for (Element element : XMLUtil.getElementosFilhos(ele)) {
						grafico = element.getAttribute("pontos");
					}
			}
		}
		exame.observacao = observacao.toString();
		exame.resultadoAntibiogramas = resultadoAntibiogramas.toString();
		exame.grafico = grafico;
		requisicao.exames.add(exame);
	}
	
	/**
	 * Maps each external exam code to "exa_codigo|mco_codigo" for the exams of this request sent
	 * in an external lot to this lab with a non-empty relationship XML. The external code is read
	 * three levels deep from that XML. Without a patient code the query runs without a patient
	 * filter after a message. An SQL error is only printed and the map gathered so far is
	 * returned.
	 */
	private HashMap<String, String> localizaExameEvtevex(RequisicaoConcent requisicao, String paciente) {
		String fil = Funcoes.getFilialRequisicao(requisicao.codigoEvtevex)[0];
		String req = Funcoes.getFilialRequisicao(requisicao.codigoEvtevex)[1];
		Statement st = Conexao.getStatement();
		HashMap<String, String> retorno = new HashMap<String, String>();
		
		StringBuilder sql = new StringBuilder("select \n");
		sql.append("  f.ele_xmllabexterno ").append(", b.exa_codigo, b.mco_codigo \n");
		sql.append("from requisicao a \n");
		sql.append(" join examerequisicao b ");
		sql.append(" on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
		sql.append(" join loteexternoexamerequisicao c ");
		sql.append(" on a.fil_codigo = c.fil_kodigo and a.req_codigo = c.req_codigo and b.exa_codigo = c.exa_codigo and b.mco_codigo = c.mco_codigo \n");
		sql.append("left join exames d ");
		sql.append("on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
		sql.append("left join examematcoleta e ");
		sql.append("on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
		sql.append("left join examematcoletalabexterno f ");
		sql.append("on e.fil_codigo = f.fil_codigo and e.exa_codigo = f.exa_codigo and e.mco_codigo = f.mco_codigo and c.lae_codigo = f.lae_codigo ");
		sql.append("where \n");
		sql.append("  a.fil_codigo = ").append(fil).append(" and \n");
		sql.append("  a.req_codigo = ").append(req).append(" and \n");
		if (!Funcoes.textoVazio(paciente)) {
			sql.append("  a.pac_codigo = '").append(textoSql(paciente)).append("' and \n");
		} else {
			setTextoInformacoes("\nSem o código do paciente na requisição do Evtevex. : "+requisicao.codigoEvtevex, false);
		}
		sql.append("  c.lae_codigo = ").append(codigoLabExterno).append(" and \n");
		sql.append("  a.req_excluida = false and b.exr_excluido = false and \n");
        sql.append("  f.ele_xmllabexterno is not null and f.ele_xmllabexterno <> '' ");

		try {
			ResultSet res = Conexao.executeQuery(st,sql.toString());
			StringBuilder buf = new StringBuilder();
	        while (res.next()) {
	        	buf.setLength(0);
	        	String exameConcent = StringUtil.getValor(StringUtil.getValor(StringUtil.getValor(res.getString("ele_xmllabexterno"),"Concent"),"exame"),"codigo");
	        	buf.append(res.getString("exa_codigo")).append("|").append(res.getString("mco_codigo"));
	        	if (!Funcoes.textoVazio(exameConcent)) {
	        		retorno.put(exameConcent, buf.toString());
	        	}
	        }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return retorno;
	}

	/**
	 * Turns literal CR and LF character references, also when double-escaped as "&amp;#x..;", into
	 * "\n"; null passes through unchanged.
	 */
	private String trocaCaracteres(String texto) {
		if (texto == null) {
			return null;
		}
		texto = texto.replace("&#xD;","\n");
		texto = texto.replace("&#xA;","\n");
		
		texto = texto.replace("&amp;#xA;","\n");
		texto = texto.replace("&amp;#xD;","\n");
		
		return texto;
	}

	/**
	 * Samples are keyed by codigo, so a repeated code keeps the last one; importarResultado looks
	 * them up by each line's codigoAmostra.
	 */
	private void parseAmostras(List<Element> elements, RequisicaoConcent requisicao) {
		for(Element e: elements) {
			AmostraConcent amostra = new AmostraConcent();
			String codigo = e.getAttribute("codigo");
			amostra.codigo = codigo;
			amostra.descricao = e.getAttribute("descricao");
			amostra.material = e.getAttribute("material");
			requisicao.amostras.put(codigo, amostra);
		}
	}

	/**
	 * Case-insensitive match on codigoAOL; returns null when there are no patients or none match.
	 */
	private PacienteConcent locatePaciente(String paciente) {
		for (PacienteConcent p : pacientes) {
			if(p.codigoAOL.equalsIgnoreCase(paciente)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Builds a query that returns the exam row of one request, exam and material, skipping deleted
	 * requests and exams. The left joins keep the row without a relationship to this lab, and the
	 * relationship is joined only when its XML is non-empty. examePai is selected as null so the
	 * key exists in the Registro from the start.
	 */
	protected StringBuilder getSqlLocalizaExame(String fil, String req, String exa, String mco) {
		StringBuilder sql = new StringBuilder("select \n");
		sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
		sql.append("  b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(g.met_codigo, b.met_codigo) as met_codigo, \n");
		sql.append("  c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
		sql.append("  a.req_guia as req_guia, b.exr_codautorizacao as exr_codautorizacao, b.exr_solicitadotiss as exr_solicitadotiss, ");
		sql.append("  d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital \n");
		sql.append("from requisicao a \n");
		sql.append("left join examerequisicao b ");
		sql.append("on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
		sql.append("left join paciente c ");
		sql.append("on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
		sql.append("left join exames d ");
		sql.append("on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
		sql.append("left join examematcoleta e ");
		sql.append("on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");		
		sql.append("left join loteexternoexamerequisicao f ");
		sql.append("on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
		sql.append("left join examematcoletalabexterno g ");
		sql.append("on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
		sql.append("where \n");
		sql.append("  a.fil_codigo = ").append(fil).append(" and \n");
		sql.append("  a.req_codigo = ").append(req).append(" and \n");
		sql.append("  b.exa_codigo = '").append(textoSql(exa)).append("' and \n");
		sql.append("  b.mco_codigo = ").append(mco);
		sql.append(" ").append(" and a.req_excluida = false and b.exr_excluido = false \n");
		return sql;
	}

	/**
	 * Doubles single quotes so the value can sit inside an SQL string literal, for example O'Neil
	 * becomes O''Neil; null stays null.
	 */
	private static String textoSql(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	private boolean validaExameRelacionamento(ExameResultadoConcent exame,
			Statement st, String fil_codigo) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("select count(mco_codigo) as count from examematcoleta where fil_codigo = ");
		sql.append(fil_codigo).append(" and exa_codigo = '").append(textoSql(exame.codigoEvtevex));
		sql.append("' and mco_codigo = ").append(exame.materialEvtevex);
		if (Funcoes.textoVazio(exame.codigoEvtevex) || Funcoes.textoVazio(exame.materialEvtevex) || !Funcoes.isNumeric(exame.materialEvtevex)) {
			return false;
		} else {
			ResultSet rs = Conexao.executeQuery(st,sql.toString());
			if(rs.next()) {
				return rs.getInt("count") == 1;
			}
		}
		return false;
	}

	/**
	 * Adds one report row through RelatorioImportacaoResultadoUtil for the request and exam of
	 * this result, labelled with the outcome's descricao.
	 */
	private void adicionarAoModeloRelatorio(RequisicaoConcent requisicao, ExameResultadoConcent exame, Situacao situacao) {
        if (requisicao.codigoEvtevex.length() < (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboFilial() )) {
        	return;
    	}
    	String fil_codigo = requisicao.codigoEvtevex.substring(0,ParametrosGerais.getDigitosTuboFilial());
    	String req_codigo = requisicao.codigoEvtevex.substring(ParametrosGerais.getDigitosTuboFilial());
    	// Rows need both the local exam code and material, and the material must parse as an
    	// integer.
    	if (exame == null || Funcoes.textoVazio(exame.codigoEvtevex) || Funcoes.textoVazio(exame.materialEvtevex)) {
    		return;
    	}
		RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, fil_codigo, req_codigo, exame.codigoEvtevex,
    			Integer.valueOf(Integer.parseInt(exame.materialEvtevex)), situacao.descricao);
    }

	/**
	 * Statuses L, C, I, E and O count as already launched; an empty status never does.
	 */
	private boolean exameLancado(Registro reg) {
		if(reg != null && !Funcoes.textoVazio(reg.getString("exr_situacao"))){
  		  String sit = reg.getString("exr_situacao");
  		  return (sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O"));
		}
		return false;
	}

	/**
	 * True only for an empty status, so in importarResultado any status other than empty, P or a
	 * launched one is reported as having no material.
	 */
	private boolean exameColetado(Registro reg) {
		return(reg != null && Funcoes.textoVazio(reg.getString("exr_situacao")));
	}

	/**
	 * Returns true when a non-empty relationship for this lab exists for the row's exam and
	 * material. As a side effect it stores the relationship XML in reg and, when found, the
	 * catalog XML in alv_xml. The catalog row is found by the codigo and material values inside
	 * that XML.
	 */
	private boolean exameRelacionado(Registro reg) throws SQLException{
		if(reg != null) {
			String fil = reg.getString("fil_codigo");
			String exa = reg.getString("exa_codigo");
			String mco = reg.getString("mco_codigo");
			StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
			sql.append(" where fil_codigo = ").append(fil);
			sql.append(" and exa_codigo = '").append(exa);
			sql.append("' and mco_codigo = ").append(mco);
            sql.append(" and lae_codigo = ").append(codigoLabExterno);
			sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
			Statement st = Conexao.getStatement();
			try {
			ResultSet rs = st.executeQuery(sql.toString());
			if(rs.next()) {
				if(rs.getInt("lae_codigo") == codigoLabExterno) {
					String xml = rs.getString("ele_xmllabexterno");
					reg.setValor("ele_xmllabexterno",xml);
					exa = StringUtil.getValor(xml, "codigo");
					mco = StringUtil.getValor(xml, "material");
					StringBuilder sqlBuilder = new StringBuilder();
					sqlBuilder.append("select alv_xml from examesalvaro where fil_codigo = ").append(fil);
					sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
					sqlBuilder.append(" and alv_codexame = '").append(textoSql(exa)).append("' and alv_codmaterial = '").append(textoSql(mco)).append("' ");
					rs = st.executeQuery(sqlBuilder.toString());
					if(rs.next()){
						reg.setValor("alv_xml", rs.getString("alv_xml"));
					}
					return true;
				} else {
					return false;
				}
			}
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return false;
	}

	/**
	 * Marks the exam's interfacing situation with the fixed code 8 through DBUtil.
	 */
	private void atualizarSituacaoExameInterfaceamento(Statement st, Registro reg) throws SQLException {
		DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
	}
	/**
	 * Refreshes the web result order for the whole request using the session's base code in
	 * Variaveis.codigoBaseWeb.
	 */
	private void atualizarPaginaOrdemExameWeb(Statement st, Registro dados) throws Exception {
		//atualiza o arquivo de ordem dos resultados
		ExportaWeb.atualizaPaginaOrdemExameWeb(st, dados.getString("fil_codigo"), dados.getString("req_codigo"), Variaveis.codigoBaseWeb);
	}

    /**
     * Records an update of this exam for replication to branches; errors are shown and not thrown,
     * so the import continues.
     */
    private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
		try {
			ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"),
					reg.getInt("mco_codigo"), "U", "U", st);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),"ImportacaoResultadoConcent 643");
		}
	}

	/**
	 * The print button prints the accumulated report; every other event goes to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonImprimir) {
			RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
		} else {
			super.actionPerformed(e);
		}

	}

	@Override
	protected void importarResultadoWs() {
	}
}
