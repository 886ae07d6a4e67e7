/*
 * Records and sends lab results for the SLINE health-plan integration through a SOAP proxy, with
 * SLineDao handling storage. inserirIntegracaoOperadora stores a small XML that names the filial,
 * requisição, exame and material of one exam. enviarResultado first loads the configuration into
 * instance fields and creates the proxy. Then, for each result-send log, it fetches the
 * requisition's exams, checks the mandatory fields and builds the document XML. It asks the
 * service to validate that XML and, unless the reply contains <ERRO>, prints the PDF and submits
 * it. Failures are wrapped by montaExcecao and their message is written back to the log.
 */
package evtevex.integracaooperadoras.sistemas.sline.model;

import br.com.resultados.www.enviodocumentosline.EnviodocumentoslineSoapProxy;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.sline.TituloDocumento;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class SLineService {

    private final static String MENSAGEM_MATRICULA_NAO_INFORMADA = "Matrícula do Paciente não foi informada.\n";
    private final static String MENSAGEM_GUIA_NAO_INFORMADA = "Exame sem Código da Guia.\n";
    private final static String MENSAGEM_CODIGO_AMB_NAO_INFORMADO = "Exame sem Código AMB informado na Tabela de Preços.\n";

    private final static String PROCESSO_GERA_XML_ENVIO_RESULTADO = "gerando xml envio de resultado";
    private final static String PROCESSO_VALIDAR_DADOS_ENVIO_RESULTADO = "validando dados para envio de resultado";
    private final static String PROCESSO_ENVIAR_DADOS_RESULTADO = "validando dados para envio de resultado";

    private final static String XML_DOC_KEY = "xmlDoc";
    private final static String XML_RETORNO_KEY = "xmlRetorno";

    private final static String RESPOSTA_SUCESSO = "<SUCESSO>";
    private final static String RESPOSTA_ERRO = "<ERRO>";

    /**
     * One DAO is shared by the insert path and the send path of this instance.
     */
    private SLineDao dao = new SLineDao();

    private DadosErrosIntegracaoOperadora erros;

    /**
     * These configuration fields stay unset until configurarParametrosIntegracao runs at the start
     * of enviarResultado, so the XML builders and proxy calls rely on that order.
     */
    private String xmlConfiguracao;
    private String enderecoWebService;
    private String chaveLaboratorio;
    private String senhaLaboratorio;
    private String numRegistroOperadora;
    private TituloDocumento tituloDocumento;
    private EnviodocumentoslineSoapProxy slineProxy;

    /**
     * Adds the generated XML to a copy of vo and writes that copy with the caller's Statement;
     * nothing is written when the XML comes back empty.
     */
    public void inserirIntegracaoOperadora(Statement st, SLineVO vo) throws Exception {
        String xml = getXmlIntegracao(vo);

        if (!xml.isEmpty()) {
            SLineVO slineVO = vo.addXml(xml);
            
            dao.gravarExportaIntegracao(st, slineVO);
        }
        
    }

    /**
     * Writes the protocol description and the four exam keys under <integracaooperadora>. If
     * closing the element fails, the error is shown to the user and whatever XML was built so far
     * is still returned.
     */
    private String getXmlIntegracao(SLineVO vo){
        XMLStringBuilder xml = new XMLStringBuilder();
        
        xml.abrir("integracaooperadora");
        xml.escrever("nomeintegracaooperadora", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SLINE.getDescricao());
        xml.escrever("filial", vo.getCodigoFilial());
        xml.escrever("codreq", vo.getCodigoRequisicao());
        xml.escrever("codexa", vo.getCodigoExame());
        xml.escrever("codmat", vo.getCodigoMaterial());
        
        try {
            xml.fechar("integracaooperadora");
        } catch (XMLStringBuilderException ex) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                       "Erro ao criar o XML do log de integração com operadora de saúde.\n" + ex.getMessage(), ex.getStackTrace());
        }
        
        return xml.getXML();

    }

    /**
     * envia dados para sline
     */
    public List<LogIntegracaoOperadora> enviarResultado(String codigoConvenio, String xmlConfiguracao) {
        // This empty list is replaced by the DAO result. The same log objects, updated in place
        // with their situation and reply text, are returned to the caller.
        ArrayList<LogIntegracaoOperadora> logs = new ArrayList<>();

        configurarParametrosIntegracao(xmlConfiguracao);
        logs = dao.getLogsIntegracao(codigoConvenio);

        for (LogIntegracaoOperadora log : logs) {

            // Only result-send operations are processed; every other log entry is returned
            // unchanged.
            if (log.getTipoOperacao() == AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO) {
                try {
                    List<SLineDadosEnvioVO> examesPorRequisicao = dao.getDadosPorRequisicao(log); //dados exame por laboratorio por requisicao;

                    validarPreenchimentoCamposObrigatorios(examesPorRequisicao, log);

                    String xmlDoc = getXmlDoc(examesPorRequisicao, log); //gerar xml doc

                    String xmlDadosValidos = validarDadosSLine(xmlDoc, log); //chamada para sline

                    // A validation reply containing <ERRO> marks the log 'R' and skips sending for
                    // this requisition.
                    if (xmlDadosValidos.contains(RESPOSTA_ERRO)) {
                        atualizarLogComErro(log, xmlDadosValidos);
                        continue;
                    }

                    enviarDadosSLine(xmlDadosValidos, xmlDoc, log, examesPorRequisicao);

                } catch (Exception e) {

                    // The failure message is stored on the log and saved with false, keeping the
                    // 'N' situation if validarPreenchimentoCamposObrigatorios set it. If saving
                    // also fails, Conexao.anulaSQL is called.
                    log.setRetorno(e.getMessage());

                    try {
                        dao.atualizarLog(log, false);

                    } catch (Exception ex) {
                        try {
                            Conexao.anulaSQL();
                        } catch (SQLException ex1) {
                            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                        }
                    }
                }
            }
        }

        return logs;

    }

    /**
     * Reads the endereco, chave, senha, numeroRegistro and tituloDocumento tags and builds a new
     * proxy for that endpoint; each call overwrites all of these fields.
     */
    private void configurarParametrosIntegracao(String xmlConfiguracao) {
        this.xmlConfiguracao = xmlConfiguracao;

        enderecoWebService = StringUtil.getValor(xmlConfiguracao, "endereco");
        chaveLaboratorio = StringUtil.getValor(xmlConfiguracao, "chave");
        senhaLaboratorio = StringUtil.getValor(xmlConfiguracao, "senha");
        numRegistroOperadora = StringUtil.getValor(xmlConfiguracao, "numeroRegistro");

        String tituloDocumento = StringUtil.getValor(xmlConfiguracao, "tituloDocumento");
        this.tituloDocumento = TituloDocumento.valueOfConteudoTag(tituloDocumento);

        slineProxy = new EnviodocumentoslineSoapProxy(enderecoWebService);
    }

    /**
     * Produces an ISO-8859-1 document with type RP, format PDF, destination O, the requisition
     * code as document code, an empty key and key password, the latest signature date, then the
     * operator and exam sections. Any error is rethrown tagged with the XML-generation process.
     */
    private String getXmlDoc(List<SLineDadosEnvioVO> examesPorRequisicao, LogIntegracaoOperadora log) throws Exception {

        XMLStringBuilder xml = new XMLStringBuilder();

        try {
            xml.escreveHeader("1.0", "ISO-8859-1");
            xml.abrir(SLineCampos.DADOSDOCUMENTO.getTag());

            xml.escrever(SLineCampos.TIPO.getTag(), "RP");
            xml.escrever(SLineCampos.FORMATO.getTag(), "PDF");
            xml.escrever(SLineCampos.TITULO.getTag(), getTituloDocumento(examesPorRequisicao));
            xml.escrever(SLineCampos.DESTINO.getTag(), "O");
            xml.escrever(SLineCampos.COD_DOC.getTag(), log.getCodigoRequisicao().toString());
            xml.escrever(SLineCampos.CHAVE.getTag(), "");
            xml.escrever(SLineCampos.SENHA_CHAVE.getTag(), "");

            // Exams without a signature date are ignored. If no exam has one, get() throws
            // NoSuchElementException, which the catch below wraps.
            LocalDateTime dataConferenciaUltimoExame = examesPorRequisicao.stream().filter(exame -> exame.getDataAssina() != null)
                    .map(exame -> exame.getDataAssina()).max(LocalDateTime::compareTo).get();

            xml.escrever(SLineCampos.DT_REALIZACAO.getTag(),
                    dataConferenciaUltimoExame.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));

            gerarDadosOperadora(examesPorRequisicao, xml);
            gerarDadosExames(examesPorRequisicao, xml);

            xml.fechar(SLineCampos.DADOSDOCUMENTO.getTag());

        } catch (Exception e) {
            throw montaExcecao(new Exception(), log, e.getMessage(), PROCESSO_GERA_XML_ENVIO_RESULTADO);
        }

        return xml.getXML();
    }

    /**
     * Writes the ANS registration from the configuration and the first exam's patient enrolment.
     * It then writes one guide element per distinct guide number, listing the AMB codes of that
     * guide's exams.
     */
    private void gerarDadosOperadora(List<SLineDadosEnvioVO> examesPorRequisicao, XMLStringBuilder xml) throws XMLStringBuilderException {
        xml.abrir(SLineCampos.OPER.getTag());
        xml.escrever(SLineCampos.OPER_REGANS.getTag(), numRegistroOperadora); //nro na ans cadastrado na sline
        xml.escrever(SLineCampos.OPER_CARTEIRA.getTag(), examesPorRequisicao.get(0).getMatriculaPaciente()); //matricula conv da fatura

        //guias
        List<String> guiasExames = examesPorRequisicao.stream().map(SLineDadosEnvioVO::getNumeroGuia).distinct().collect(Collectors.toList());

        for (String guia : guiasExames) {
            HashMap<String, String> atributo = new HashMap<>();
            atributo.put(SLineCampos.COD_GUIA.getTag(), guia);

            xml.abrir(SLineCampos.OPER_GUIA.getTag(), atributo);

            //exames
            examesPorRequisicao.forEach(e -> {
                // Only exams in situation 'C' are listed. Dots and dashes are stripped, so
                // 12.34.567-8 becomes 12345678.
                if (e.getNumeroGuia().equals(guia) && e.getSituacaoExame().equals("C")) {

                    xml.escrever(SLineCampos.OPER_EXAME.getTag(), e.getCodigoAMB().replace(".", "").replace("-", ""));
                }
            });
            xml.fechar(SLineCampos.OPER_GUIA.getTag());
        }
        xml.fechar(SLineCampos.OPER.getTag());
    }

    /**
     * Emits one self-closing exam element per exam, in list order. Each carries its description,
     * shortened by getContudoTagTamanhoMaximo with nothing reserved, and pendente set to N for
     * situation 'C' and S otherwise.
     */
    private void gerarDadosExames(List<SLineDadosEnvioVO> examesPorRequisicao, XMLStringBuilder xml) throws XMLStringBuilderException {
        xml.abrir(SLineCampos.EXAMES.getTag());

        examesPorRequisicao.forEach(e -> {
            
            String descricaoExame = SLineCampos.NOME.getContudoTagTamanhoMaximo(0, e.getDescricaoExame());
            String pendente = e.getSituacaoExame().equals("C") ? "N" :  "S";
            
            // The attribute text is assembled by hand, giving for example a leading space, then
            // the NOME tag ="<description>", a space, and the PENDENTE tag ="N".
            StringBuilder atributos = new StringBuilder(" ")
                    .append(SLineCampos.NOME.getTag()).append("="+'"').append(descricaoExame).append('"').append(" ")
                    .append(SLineCampos.PENDENTE.getTag()).append("="+'"').append(pendente).append('"');
            
            xml.escrever("<",SLineCampos.EXAME.getTag(),atributos.toString(),"/>");

        });

        xml.fechar(SLineCampos.EXAMES.getTag());
    }

    /**
     * Sends the configured key and password with the document to validardados. The raw reply is
     * returned so the caller can test it for <ERRO> and read CODIGOACESSO and IDENTIFICACAO from
     * it.
     */
    private String validarDadosSLine(String xmlDoc, LogIntegracaoOperadora log) throws Exception {
        String xmlRetorno = "";
        
        try {
            xmlRetorno = slineProxy.validardados(chaveLaboratorio, senhaLaboratorio, xmlDoc);
            
        } catch (Exception e) {
            throw montaExcecao(new Exception(), log, e.getMessage(), PROCESSO_VALIDAR_DADOS_ENVIO_RESULTADO);
        }
        
        return xmlRetorno;
    }

    /**
     * Uses the access code and identification from the validation reply, prints the requisition's
     * exams to obtain the PDF, and submits the PDF along with the same document XML that was
     * validated.
     */
    private void enviarDadosSLine(String xmlDadosValidos, String xmlDoc, LogIntegracaoOperadora log,
            List<SLineDadosEnvioVO> examesPorRequisicao) throws IntegracaoOperadoraException {
        String codigoAcesso = StringUtil.getValor(xmlDadosValidos, "CODIGOACESSO");
        String identificacao = StringUtil.getValor(xmlDadosValidos, "IDENTIFICACAO");
        String xmlRetorno = "";

        try {
            // exames and materiais keep the order of examesPorRequisicao, so index i pairs each
            // exam with its own material.
            List<String> exames = examesPorRequisicao.stream().map(SLineDadosEnvioVO::getCodigoExame).collect(Collectors.toList());
            List<String> materiais = examesPorRequisicao.stream().map(SLineDadosEnvioVO::getCodigoMaterial).collect(Collectors.toList());

            RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(null, null, log.getCodigoFilial().toString(),
                    log.getCodigoRequisicao().toString(), true, true, null,
                    exames.toArray(new String[exames.size()]),
                    materiais.toArray(new String[materiais.size()]),
                    true, null, true, true, null, true, "", true, false);

            xmlRetorno = slineProxy.enviardocumento(identificacao, codigoAcesso, xmlDoc, retorno.getResultadoPdfWeb());

            // An <ERRO> reply marks the log 'R'. Any other reply marks it 'E' and saves it with
            // true, keeping the reply text.
            if(xmlRetorno.contains(RESPOSTA_ERRO)) {
                atualizarLogComErro(log, xmlRetorno);  
            } else {
                
                log.setSituacao("E");
                log.setRetorno(xmlRetorno);
                dao.atualizarLog(log, true);
            }
           
        } catch (Exception e) {
            throw montaExcecao(new Exception(), log, e.getMessage(), PROCESSO_VALIDAR_DADOS_ENVIO_RESULTADO);
        }
    }

    /**
     * The message is built from the upper-cased process name, any type-specific details, the
     * exception's toString, the given message and the log's keys, and the original stack trace is
     * copied. With the new Exception() passed by callers here, it reads like 'GERANDO XML ENVIO DE
     * RESULTADO - java.lang.Exception - msg' followed by the log data.
     */
    private IntegracaoOperadoraException montaExcecao(Exception excecao, LogIntegracaoOperadora log, String mensagemErro,
            String nomeProcesso) {
        StringBuilder buf = new StringBuilder();
        
        buf.append(nomeProcesso != null ? nomeProcesso.toUpperCase() : "");
        
        if (excecao instanceof IntegracaoOperadoraException) {
            buf.append(" - ").append(((IntegracaoOperadoraException) excecao).getMensagemErro());
        }
        
        if (excecao instanceof SQLException) {
            buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
        }

        if (excecao != null) {
            buf.append(" - ").append(excecao.toString());
        }
        
        if (mensagemErro != null) {
            buf.append(" - ").append(mensagemErro);
        }

        if (log != null) {
            buf.append("\nDADOS DO LOG: filial = ").append(log.getCodigoFilial())
                    .append(", requisição = ").append(log.getCodigoRequisicao());

            buf.append(", exame = ").append(log.getCodigoExame())
                    .append(", material = ").append(log.getCodigoMaterial())
                    .append(".");
        }

        IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(excecao, buf.toString(), nomeProcesso, log);

        if (excecao != null) {
            novaExcecao.setStackTrace(excecao.getStackTrace());
        }

        return novaExcecao;
    }

    /**
     * Uses the first exam's patient data and the configured layout. Only the name is shortened:
     * getContudoTagTamanhoMaximo is given the length already taken by the other parts.
     */
    private String getTituloDocumento(List<SLineDadosEnvioVO> examesPorRequisicao) {
        StringBuilder titulo = new StringBuilder();

        String identificacao = examesPorRequisicao.get(0).getMatriculaPaciente();
        String nome = examesPorRequisicao.get(0).getNomePaciente();
        LocalDate dataNascimento = examesPorRequisicao.get(0).getDataNasciemntoPaciente();
        String nascimento = dataNascimento.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        String separadorTitulo = " - ";

        switch (tituloDocumento) {

            case IDENTIFICACAO_NOMEPACIENTE:
                nome = SLineCampos.TITULO.getContudoTagTamanhoMaximo((identificacao.length() + separadorTitulo.length()), nome);
                titulo.append(identificacao).append(separadorTitulo).append(nome);
                break;

            case NOMEPACIENTE:
                nome = SLineCampos.TITULO.getContudoTagTamanhoMaximo(0, nome);
                titulo.append(nome);
                break;

            case NOMEPACIENTE_DATANASCIMENTO_IDENTIFICACAO:
                // For example, two separators (3 characters each), a 10-character date and an
                // 8-character enrolment reserve 24 characters before the name is cut.
                int tamanhoEmUso = ((separadorTitulo.length() * 2) + nascimento.length() + identificacao.length());
                nome = SLineCampos.TITULO.getContudoTagTamanhoMaximo(tamanhoEmUso, nome);
                titulo.append(nome).append(separadorTitulo)
                        .append(nascimento).append(separadorTitulo).append(identificacao);
                break;

            case NOMEPACIENTE_IDENTIFICACAO:
                nome = SLineCampos.TITULO.getContudoTagTamanhoMaximo((identificacao.length() + separadorTitulo.length()), nome);
                titulo.append(nome).append(separadorTitulo).append(identificacao);
                break;

            // Any other layout falls back to the name followed by the birth date.
            default:
                nome = SLineCampos.TITULO.getContudoTagTamanhoMaximo((nascimento.length() + separadorTitulo.length()), nome);
                titulo.append(nome).append(separadorTitulo).append(nascimento);
                break;
        }

        return titulo.toString();
    }

    /**
     * Checks only the entry whose exam and material match the log, with the material compared as
     * text. Messages for a missing enrolment, guide or AMB code accumulate; if any exist, the log
     * is set to 'N' and an Exception carrying them all is thrown.
     */
    private void validarPreenchimentoCamposObrigatorios(List<SLineDadosEnvioVO> dados, LogIntegracaoOperadora logIntegracao) throws Exception {
        StringBuilder mensagens = new StringBuilder();

        dados.forEach(vo -> {
            if (vo.getCodigoExame().equals(logIntegracao.getCodigoExame())
                    && vo.getCodigoMaterial().equals(String.valueOf(logIntegracao.getCodigoMaterial()))) {

                mensagens.append(Funcoes.textoVazio(vo.getMatriculaPaciente()) ? MENSAGEM_MATRICULA_NAO_INFORMADA : "");
                mensagens.append(Funcoes.textoVazio(vo.getNumeroGuia()) ? MENSAGEM_GUIA_NAO_INFORMADA : "");
                mensagens.append(Funcoes.textoVazio(vo.getCodigoAMB()) ? MENSAGEM_CODIGO_AMB_NAO_INFORMADO : "");

            }
        });
        
        
        if (mensagens.length() > 0) {
            logIntegracao.setSituacao("N");

            throw new Exception(mensagens.toString());
        }

    }
    
    /**
     * Saves the log as 'R' with the service reply, passing null as the second argument, whereas
     * success passes true and failure passes false.
     */
    private void atualizarLogComErro(LogIntegracaoOperadora log, String xmlRespostaErro) throws Exception {
        log.setSituacao("R");
        log.setRetorno(xmlRespostaErro);

        dao.atualizarLog(log, null);
    }

}
