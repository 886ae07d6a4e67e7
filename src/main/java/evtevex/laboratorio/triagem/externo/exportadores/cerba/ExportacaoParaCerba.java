/*
 * Builds a batch of lab requests as an XML order document for an external lab and delivers it
 * either as in-memory content for the web collection path or as a file the user saves through a
 * dialog. exportarExames first merges multi-guide requests, then montaXml walks each request and
 * hands the same EscreverXml builder to the patient, request, procedure and requester writers,
 * which append to it in a fixed element order. Helper methods build zero-padded identifiers from
 * filial and record codes, turn codes into numeric SQL literals, show or render a batch status
 * report, compute the next batch number and reprint thermal labels stored from an earlier web
 * service reply.
 */
package evtevex.laboratorio.triagem.externo.exportadores.cerba;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Has no instance fields, only static tag names; each call creates its own builder, statements or
 * dialogs, so separate exports share no data through this object.
 */
public class ExportacaoParaCerba extends IntegracaoLabExterno implements Exportador {

    /**
     * Element names of the batch XML, nested as ct_LotePedidos_v1 > ListaPedidos > ct_Pedidos_v1,
     * with the patient, request, procedure and requester elements written inside each order.
     */
    private static final String TAG_CODIGO_CONSELHO_SOLICITANTE = "CodigoConselhoSolicitante";
    private static final String TAG_CODIGO_UF_CONSELHO_SOLICITANTE = "CodigoUFConselhoSolicitante";
    private static final String TAG_CODIGO_CONSELHO = "CodigoConselho";
    private static final String TAG_NOME_SOLICITANTE = "NomeSolicitante";
    private static final String TAG_LISTA_SOLICITANTE = "ListaSolicitante";
    private static final String TAG_NUMERO_CARTAO_NACIONAL_SAUDE = "NumeroCartaoNacionalSaude";
    private static final String TAG_NUMERO_CPF = "NumeroCPF";
    private static final String TAG_DATA_HORA_PACIENTE = "DataHoraPaciente";
    private static final String TAG_SEXO_PACIENTE = "SexoPaciente";
    private static final String TAG_NOME_PACIENTE = "NomePaciente";
    private static final String TAG_RG_PACIENTE_APOIADO = "RGPacienteApoiado";
    private static final String TAG_LISTA_PACIENTE_APOIADO = "ListaPacienteApoiado";
    private static final String TAG_PESO = "Peso";
    private static final String TAG_ALTURA = "Altura";
    private static final String TAG_DATA_HORA_DUM = "DataHoraDUM";
    private static final String TAG_DESCRICAO_MEDICAMENTOS = "DescricaoMedicamentos";
    private static final String TAG_DESCRICAO_DADOS_CLINICOS = "DescricaoDadosClinicos";
    private static final String TAG_CODIGO_PRIORIDADE = "CodigoPrioridade";
    private static final String TAG_NUMERO_ATENDIMENTO_APOIADO = "NumeroAtendimentoApoiado";
    private static final String TAG_VOLUME_URINARIO = "VolumeUrinario";
    private static final String TAG_DESCRICAO_REGIAO_COLETA = "DescricaoRegiaoColeta";
    private static final String TAG_CODIGO_EXAME_DB = "CodigoExameDB";
    private static final String TAG_CT_PROCEDIMENTO_V1 = "ct_Procedimento_v1";
    private static final String TAG_LISTA_PROCEDIMENTO = "ListaProcedimento";
    private static final String TAG_NUMERO_ATENDIMENTO_DB_RESERVA = "NumeroAtendimentoDBReserva";
    private static final String TAG_CT_PEDIDOS_V1 = "ct_Pedidos_v1";
    private static final String TAG_LISTA_PEDIDOS = "ListaPedidos";
    private static final String TAG_CODIGO_SENHA_INTEGRACAO = "CodigoSenhaIntegracao";
    private static final String TAG_CODIGO_APOIADO = "CodigoApoiado";
    private static final String TAG_NUMERO_LOTE = "NumeroLote";
    private static final String TAG_CT_LOTE_PEDIDOS_V1 = "ct_LotePedidos_v1";
    public static final String TAG_PEDIDO = "pedidos";

    @Override
    public String getTagCodigo() {
        return "codigo";
    }
    
    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        // The name is the client code and the batch joined by an underscore: code 123 and batch 45
        // give 123_45.xml.
        String nomeArquivo = String.format("%s_%s.xml", StringUtil.getValor(configuracaoLabExterno, "codigo"), numeroLote);
        // requisicoes is replaced by the result of the inherited multi-guide grouping, so every
        // later step works on the grouped list.
        requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
        EscreverXml xml = new EscreverXml();
        // If building fails, the error is shown and the export is reported as not done.
        try {
            xml = montaXml(numeroLote, configuracaoLabExterno, requisicoes, digitosTuboFilial, digitosTuboRequisicao);
        } catch (XMLStringBuilderException | ParseException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaCerba: 106 - 132");
            retorno.setImprimiu(false);
            return retorno;
        }
        // Web collection writes nothing to disk; the caller gets the XML text, file name and
        // extension and handles delivery itself.
        if (isColetaWeb) {
            retorno.setXmlLote(xml.getXML());
            retorno.setNomeArquivoLote(nomeArquivo);
            retorno.setExtensaoArquivo("xml");
            retorno.setImprimiu(true);
            return retorno;
        } else {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            // Removing the accept-all filter leaves the .xml filter as the only choice, and the
            // suggested name is filled in before the dialog opens.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setSelectedFile(new File(nomeArquivo));
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de exportação DB (*.xml)", "xml"));
            // escreverArquivo shows IO errors itself and does not signal them, so the result is
            // marked done once the dialog is approved.
            if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                escreverArquivo(chooser.getSelectedFile(), xml.getXML());
                retorno.setImprimiu(true);
                return retorno;
            }
        }
        // Reached for any dialog result other than approval, such as cancel or closing the window.
        retorno.setImprimiu(false);
        return retorno;
    }

    /**
     * Writes the header first (batch number, client code and integration password from the
     * configuration), then one ct_Pedidos_v1 per request with children in a fixed order: patient
     * list, request fields, procedure list, requester list and an empty reservation number. Each
     * request must carry its exams under listaexames as an ArrayList; without that list the exam
     * loops fail.
     */
    private EscreverXml montaXml(String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes, int digitosTuboFilial, int digitosTuboRequisicao) throws ParseException, XMLStringBuilderException {
        EscreverXml xml = new EscreverXml();
        xml.abrir(TAG_CT_LOTE_PEDIDOS_V1);
        xml.escrever(TAG_NUMERO_LOTE, numeroLote);
        xml.escrever(TAG_CODIGO_APOIADO, StringUtil.getValor(configuracaoLabExterno, "codigo"));
        xml.escrever(TAG_CODIGO_SENHA_INTEGRACAO, StringUtil.getValor(configuracaoLabExterno, "senha"));
        xml.abrir(TAG_LISTA_PEDIDOS);
        for (Registro requisicao : requisicoes) {
            List<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
            xml.abrir(TAG_CT_PEDIDOS_V1);
            escreverPaciente(xml, requisicao, exames, digitosTuboFilial, digitosTuboRequisicao);
            escreverRequisicao(xml, requisicao, digitosTuboFilial, digitosTuboRequisicao);
            escreverExames(xml, exames);
            escreverSolicitante(xml, requisicao);
            // Written as an empty element on every order.
            xml.escrever(TAG_NUMERO_ATENDIMENTO_DB_RESERVA, "");
            xml.fechar(TAG_CT_PEDIDOS_V1);
        }
        xml.fechar(TAG_LISTA_PEDIDOS);
        xml.fechar(TAG_CT_LOTE_PEDIDOS_V1);
        return xml;
    }

    /**
     * Returns true with no checks unless enviarLoteWebservice is enabled. Then it warns and
     * returns false for the first missing value, code before password, and when validaConexao is
     * set it also probes enderecoWebService. Each key is read only when its name occurs after the
     * first character of the configuration string; otherwise the flag defaults to false and the
     * values to null.
     */
    private boolean validarConfiguracao(String configuracaoLabExterno, boolean validaConexao) {
        boolean isEnviarWebService = configuracaoLabExterno.indexOf("enviarLoteWebservice") > 0 ? StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebservice") : false;
        String codigoWebservice = configuracaoLabExterno.indexOf("codigo") > 0 ? StringUtil.getValor(configuracaoLabExterno, "codigo") : null;
        String senhaWebservice = configuracaoLabExterno.indexOf("senha") > 0 ? StringUtil.getValor(configuracaoLabExterno, "senha") : null;
        if (isEnviarWebService) {
            if (Funcoes.textoVazio(codigoWebservice)) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "O código do protocolo Diagnósticos do Brasil não foi configurado.", JOptionPane.WARNING_MESSAGE);
                return false;
            } else if (Funcoes.textoVazio(senhaWebservice)) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "A senha do Diagnósticos do Brasil não foi configurada.", JOptionPane.WARNING_MESSAGE);
                return false;
            } else {
                try {
                    // With validaConexao false the probe is skipped and the result is true; any
                    // exception from the probe becomes a connectivity warning and false.
                    return !validaConexao || UtilExportadores.comunicacaoOk(StringUtil.getValor(configuracaoLabExterno, "enderecoWebService"), false, Protocolo.Cerba.getDescricao()).isImprimiu();
                } catch (Exception e) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar ao servidor. Verifique sua internet.", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks up the container code for one exam and material of a request in a filial, among rows
     * with no apoiado code yet. Returns the first match, or null when there is none or the query
     * fails; a non-numeric filial, request or material makes literalNumerico throw SQLException,
     * which is caught here and also yields null.
     */
    private String getRecipiente(String exaEvtevex, String matEvtevex, String requisicao, String filial) {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        try {
            buf.append("select rec_kodigo from examerequisicaorecipiente ");
            buf.append(" where fil_codigo = ").append(literalNumerico(filial));
            buf.append("   and req_codigo = ").append(literalNumerico(requisicao));
            buf.append("   and mco_codigo = ").append(literalNumerico(matEvtevex));
            // Single quotes in the exam code are doubled so the value stays inside one SQL string
            // literal.
            buf.append("   and exa_codigo = '").append(exaEvtevex == null ? null : exaEvtevex.replace("'", "''")).append("' ");
            buf.append("   and ere_codigoapoiado is null ");
            // There is no order by, so when several containers match, the database decides which
            // row comes back.
            buf.append(" limit 1 ");
            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                return rs.getString("rec_kodigo");
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only text that parses as a long reaches the SQL: ' 042 ' becomes 42, null becomes the
     * keyword null, and unparseable or out-of-range text becomes an SQLException carrying the
     * original value.
     */
    private static String literalNumerico(String valor) throws SQLException {
        if (valor == null) {
            return "null";
        }
        try {
            return String.valueOf(Long.parseLong(valor.trim()));
        } catch (NumberFormatException e) {
            throw new SQLException("Valor numérico inválido: " + valor, e);
        }
    }

    /**
     * Each comma-separated piece goes through literalNumerico, so '1, 2,3' gives 1,2,3 and one bad
     * piece fails the whole list; split drops trailing empty pieces, so '1,2,' gives 1,2.
     */
    private static String listaNumerica(String valores) throws SQLException {
        if (valores == null) {
            return "null";
        }
        StringBuilder lista = new StringBuilder();
        for (String valor : valores.split(",")) {
            if (lista.length() > 0) {
                lista.append(",");
            }
            lista.append(literalNumerico(valor));
        }
        return lista.toString();
    }

    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)},
                new String[]{String.valueOf(codLabExterno)},
                colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<String, Object>();
            // filtroLote passes the batch number to the report layout.
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            } else {
                JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
                // Modal, so this method returns only after the user closes the preview; the
                // generator's close action disposes the dialog.
                dialogo.setModal(true);
                dialogo.setSize(new Dimension(750, 600));
                dialogo.setLayout(new BorderLayout());
                gerador.setPai(dialogo.getContentPane());
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                gerador.setAcaoFechar(dialogo::dispose);
                gerador.executar(xmlRelatorio, modelo, variaveis);
                // Centred before setVisible, because showing a modal dialog blocks until it
                // closes.
                ScreenUtil.centralizar(dialogo);
                dialogo.setVisible(true);
            }
        }
        return new byte[0];
    }

    /**
     * Writes one requester entry from the request's med_* fields: name, council, council state,
     * and med_crm as CodigoConselhoSolicitante.
     */
    private void escreverSolicitante(EscreverXml xml, Registro requisicao) throws XMLStringBuilderException {
        xml.abrir(TAG_LISTA_SOLICITANTE);
        xml.escrever(TAG_NOME_SOLICITANTE, requisicao.getString("med_nome"));
        xml.escrever(TAG_CODIGO_CONSELHO, requisicao.getString("med_conselho"));
        xml.escrever(TAG_CODIGO_UF_CONSELHO_SOLICITANTE, requisicao.getString("med_uf"));
        xml.escrever(TAG_CODIGO_CONSELHO_SOLICITANTE, requisicao.getString("med_crm"));
        xml.fechar(TAG_LISTA_SOLICITANTE);
    }

    /**
     * Emits one ct_Procedimento_v1 per exam, or one per part when the exam has a non-empty nested
     * listaexames. The lab code is the cd_db value inside each item's ele_xmllabexterno. For
     * example, an exam split into two parts yields two procedures, each with its own code and
     * volume but both with the parent's material description.
     */
    private void escreverExames(EscreverXml xml, List<Registro> exames) throws XMLStringBuilderException {
        xml.abrir(TAG_LISTA_PROCEDIMENTO);
        for (Registro exame : exames) {
            // Exames desmembrados geram um procedimento para cada parte
            ArrayList<Registro> examesDesmembrados = (ArrayList<Registro>) exame.getValor("listaexames");
            if ((examesDesmembrados != null) && (!examesDesmembrados.isEmpty())) {
                for (Registro exameDesmembrado : examesDesmembrados) {
                    xml.abrir(TAG_CT_PROCEDIMENTO_V1);
                    xml.escrever(TAG_CODIGO_EXAME_DB, StringUtil.getValor(exameDesmembrado.getString("ele_xmllabexterno"), "cd_db"));
                    // The material description comes from the parent exam, so every part repeats
                    // it; when it is empty the element is left out.
                    if (!Funcoes.textoVazio(exame.getString("exr_descricaomaterial"))) {
                        xml.escrever(TAG_DESCRICAO_REGIAO_COLETA, exame.getString("exr_descricaomaterial"));
                    }
                    Map<String, String> dadosAdicionais = (Map<String, String>) exameDesmembrado.getValor("dadosAdicionais", Map.class);
                    // Without a Volume entry in dadosAdicionais the element is still written, with
                    // value 0.
                    if (dadosAdicionais != null && dadosAdicionais.containsKey("Volume")) {
                        xml.escrever(TAG_VOLUME_URINARIO, dadosAdicionais.get("Volume"));
                    } else {
                        xml.escrever(TAG_VOLUME_URINARIO, "0");
                    }
                    xml.fechar(TAG_CT_PROCEDIMENTO_V1);
                }
            } else {
                // Exam without parts: the same fields, all read from the exam itself.
                xml.abrir(TAG_CT_PROCEDIMENTO_V1);
                xml.escrever(TAG_CODIGO_EXAME_DB, StringUtil.getValor(exame.getString("ele_xmllabexterno"), "cd_db"));
                if (!Funcoes.textoVazio(exame.getString("exr_descricaomaterial"))) {
                    xml.escrever(TAG_DESCRICAO_REGIAO_COLETA, exame.getString("exr_descricaomaterial"));
                }
                Map<String, String> dadosAdicionais = (Map<String, String>) exame.getValor("dadosAdicionais", Map.class);
                if (dadosAdicionais != null && dadosAdicionais.containsKey("Volume")) {
                    xml.escrever(TAG_VOLUME_URINARIO, dadosAdicionais.get("Volume"));
                } else {
                    xml.escrever(TAG_VOLUME_URINARIO, "0");
                }
                xml.fechar(TAG_CT_PROCEDIMENTO_V1);
            }
        }
        xml.fechar(TAG_LISTA_PROCEDIMENTO);
    }

    /**
     * Writes the order fields straight into the current ct_Pedidos_v1 with no wrapper element.
     * Priority is U when req_urgente is set and R otherwise; medications is always empty; weight
     * is written as an integer. Height is formatted at precision 2 and any comma becomes a dot, so
     * a value rendered 1,75 is sent as 1.75.
     */
    private void escreverRequisicao(EscreverXml xml, Registro requisicao, int digitosTuboFilial, int digitosTuboRequisicao) throws ParseException {
        // The attendance number is the padded filial followed by the padded request code.
        xml.escrever(TAG_NUMERO_ATENDIMENTO_APOIADO, getCodigo(requisicao.getString("fil_codigo"), requisicao.getString("req_codigo"), digitosTuboFilial, digitosTuboRequisicao));
        xml.escrever(TAG_CODIGO_PRIORIDADE, requisicao.getBoolean("req_urgente") ? "U" : "R");
        xml.escrever(TAG_DESCRICAO_DADOS_CLINICOS, requisicao.getString("req_obs"));
        xml.escrever(TAG_DESCRICAO_MEDICAMENTOS, "");
        xml.escrever(TAG_DATA_HORA_DUM, Funcoes.formataData("yyyy-MM-dd'T'HH:mm:ss", requisicao.getDate("req_dum")));
        xml.escrever(TAG_ALTURA, Funcoes.formataDecimal(requisicao.getDouble("req_altura"), 2).replace(',', '.'));
        xml.escrever(TAG_PESO, String.valueOf(requisicao.getInt("req_peso")));
    }

    /**
     * Joins the two padded parts with no separator, so the digit counts alone decide where the
     * filial part ends and the id begins.
     */
    private String getCodigo(String filial, String id, int digitosTuboFilial, int digitosTuboRequisicao) {
        return String.format("%s%s", Funcoes.preencheZero(filial, digitosTuboFilial), Funcoes.preencheZero(id, digitosTuboRequisicao));
    }

    /**
     * The patient RG uses the same padded filial-plus-code form as the request number, padding the
     * patient code with the request digit count.
     */
    private void escreverPaciente(EscreverXml xml, Registro requisicao, List<Registro> exames, int digitosTuboFilial, int digitosTuboRequisicao) throws ParseException, XMLStringBuilderException {
        xml.abrir(TAG_LISTA_PACIENTE_APOIADO);
        xml.escrever(TAG_RG_PACIENTE_APOIADO, getCodigo(requisicao.getString("fil_codigo"), requisicao.getString("pac_codigo"), digitosTuboFilial, digitosTuboRequisicao));
        xml.escrever(TAG_NOME_PACIENTE, requisicao.getString("pac_nome"));
        // Exactly M or F is kept and any other value becomes I; a null sex makes equals throw.
        xml.escrever(TAG_SEXO_PACIENTE, requisicao.getString("pac_sexo").equals("M") ? "M" : (requisicao.getString("pac_sexo").equals("F") ? "F" : "I"));
        xml.escrever(TAG_DATA_HORA_PACIENTE, Funcoes.formataData("yyyy-MM-dd'T'HH:mm:ss", requisicao.getDate("pac_datanasc")));
        String cpf = "";
        String cartaoSus = "";
        // CPF and SUS card are read from the exam records, and the last exam wins; with no exams
        // both stay empty.
        for (Registro registro : exames) {
            cpf = registro.getString("pac_cpf");
            cartaoSus = registro.getString("pac_cartaosus");
        }
        // Commas, dots, slashes and hyphens are stripped, so 123.456.789-00 is sent as
        // 12345678900.
        xml.escrever(TAG_NUMERO_CPF, !Funcoes.textoVazio(cpf) ? StringUtil.limpaString(cpf, new String[]{",", ".", "/", "-"}) : "");
        xml.escrever(TAG_NUMERO_CARTAO_NACIONAL_SAUDE, cartaoSus);
        xml.fechar(TAG_LISTA_PACIENTE_APOIADO);
    }

    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
        try {
            ResultSet rs = Conexao.executeQuery(st, "select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = " + configuracaoLabExterno.codigoLab + " and fil_codigo = " + literalNumerico(filial));
            if (rs.next()) {
                return rs.getInt("codigo");
            } else {
                return 0;
            }
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Writes in ISO-8859-1, the same encoding named in the declaration prepended to the XML, so
     * the two must change together; characters the charset cannot map are replaced by the encoder.
     * Errors are shown rather than thrown, and the writer is closed in finally even after a failed
     * write.
     */
    public void escreverArquivo(File arquivo, String xml) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(arquivo), "ISO-8859-1"));
            writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + xml);
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                }
            }
        }
    }

    public String getEtiquetaWebService() {
        return null;
    }

    public boolean exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes) {
        return false;
    }

    public void imprimirEtiquetaDBWS(String filial, String requisicao, LaboratorioExterno labExterno, String impressora, boolean isColetaWeb) {
        // Reprints labels saved from an earlier web service reply. Without a lab configuration
        // nothing happens; otherwise the latest matching non-reversed row with a stored reply
        // supplies every etiqueta value, each sent straight to the thermal printer, prefixed by
        // the configured cabecalho when it is not empty.
        String cabecalhoEtiqueta = labExterno != null ? StringUtil.getValor(labExterno.configuracao, "cabecalho") : null;
        String retorno = null;
        if (labExterno != null) {
            StringBuilder sql = new StringBuilder();
            try {
                sql.append("select leq_retornows from loteexternorequisicao where fil_codigo = ").append(literalNumerico(filial));
                // requisicao may be one code or a comma-separated list, checked piece by piece by
                // listaNumerica.
                sql.append(" and req_codigo in( ").append(listaNumerica(requisicao)).append(")");
                sql.append(" and fil_kodigo=").append(literalNumerico(filial));
                sql.append(" and lae_codigo = ").append(labExterno.codigoLab);
                sql.append(" and leq_dataestorno is null ");
                sql.append(" and leq_retornows is not null ");
                // Descending lex_codigo makes the single rs.next() read the reply from the most
                // recent batch.
                sql.append(" and usr_codestorno is null order by lex_codigo desc ");
                ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql);
                if (rs.next()) {
                    retorno = rs.getString("leq_retornows");
                    String[] etiquetas = StringUtil.getValores(retorno, "etiqueta");
                    // One printer handle is opened and reused for all labels of the reply.
                    ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora), isColetaWeb);
                    for (String etiqueta : etiquetas) {
                        if (!Funcoes.textoVazio(cabecalhoEtiqueta)) {
                            termica.imprimirDireto(cabecalhoEtiqueta + etiqueta);
                        } else {
                            termica.imprimirDireto(etiqueta);
                        }
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                e.printStackTrace();
            }
        }
    }
}
