/*
 * Sends a batch of lab requisitions to the INDLab external lab and rolls the batch back when it
 * cannot be sent. exportarExames first checks the configuration and the server host. It then
 * builds one XML document per requisition from the requisition row plus DAO lookups, sends each
 * through IndLabComunicacao and records the file name. Labels are created only after every send
 * has succeeded. Each failure path calls removerLoteDoBanco and adds a message to the shared
 * RetornoImpressaoEtiquetas; dialogs are shown only when the call is not from coleta web. The
 * class also reports the highest batch code and prints the batch situation report.
 */
package evtevex.laboratorio.triagem.externo.exportadores.indlab;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.dao.triagem.externo.exportadores.indlab.ExportacaoParaIndLabDao;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;

/**
 * Plugs into the external-lab export flow: the inherited IntegracaoLabExterno supplies
 * removerLote, agruparMutiguia and criarEtiquetaRequisicao, and this class adds the INDLab XML
 * format and transport.
 */
public class ExportacaoParaIndLab extends IntegracaoLabExterno implements Exportador {

    /**
     * One DAO instance is created per exporter and reused for every requisition in a batch.
     */
    private final ExportacaoParaIndLabDao dao;
    /**
     * Format string with a single %s slot, filled with the exception message, the server response
     * message or a fixed reason.
     */
    private static final String MENSAGEM_LOTE_NAO_GERADO = "O lote dos exames do INDLab não pode ser gerado! %s";

    public ExportacaoParaIndLab() {
        this.dao = new ExportacaoParaIndLabDao();
    }

    @Override
    public String getTagCodigo() {
        return null;
    }

    /**
     * Returns a RetornoImpressaoEtiquetas whose imprimiu flag is true only when every
     * requisition's XML was built and every send reported success; messages collected along the
     * way travel back in the same object.
     */
    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio,
                                                    List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface,
                                                    Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
                                                    String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
                                                    boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
                                                    String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao,
                                                    int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
                                                    String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais,
                                                    ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
                                                    Callable<Boolean> anular, LaboratorioExterno laboratorioExterno, boolean agruparMultiguia,
                                                    String filialPadrao, Statement stEstorno) {

        final RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        // Valid means linkServidor, caminhoEnvio and caminhoRetorno are all non-empty in the
        // configuration string; otherwise nothing is sent and the batch rows are removed.
        final boolean configuracaoValida = configuracaoValida(configuracaoLabExterno);

        if (!configuracaoValida) {
            //remove o lote porque não vai gerar o arquivo
            if (!isColetaWeb) {
                Funcoes.mensagem(Laboratorio.getInstancia(), " Configuração inválida  para o Lab. Externo " + codLabExterno + ".\n Lote não foi criado", Funcoes.MENSAGEM_AVISO);
            }
            // The batch was already registered before this call, so it has to be undone here or it
            // would remain with no file behind it.
            removerLoteDoBanco(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, retorno, agruparInterface, filialPadrao, variaveisLogin);
            UtilExportadores.adicionarMensagemRetorno(" Configuração inválida  para o Lab. Externo " + codLabExterno + ".<br> Lote não foi criado", Protocolo.INDLab.getDescricao(), retorno);

            retorno.setImprimiu(false);
            return retorno;
        }

        //se conectou com o host devemos enviar então os exames
        //com todos os dados do paciente
        final IndLabComunicacao comunicacao = new IndLabComunicacao(configuracaoLabExterno);
        // The host check runs once per batch, before any XML is built, so an unreachable server
        // aborts the batch without sending anything.
        final boolean hostValido = comunicacao.hostValido();
        
        if (!hostValido) {
            if (!isColetaWeb) {
                Funcoes.mensagem(Laboratorio.getInstancia(), " Configuração inválida  para o Lab. Externo " + codLabExterno + ".\n Lote não foi criado", Funcoes.MENSAGEM_AVISO);
            }
            removerLoteDoBanco(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, retorno, agruparInterface, filialPadrao, variaveisLogin);
            UtilExportadores.adicionarMensagemRetorno(" Configuração inválida  para o Lab. Externo " + codLabExterno + ".<br> Lote não foi criado", Protocolo.INDLab.getDescricao(), retorno);

            retorno.setImprimiu(false);
            return retorno;
        }

        // The list is replaced by its multi-guide grouping, and every later step works on this
        // grouped list, including rollback and label creation.
        requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
        List<EnvioServidorDto> enviados = new ArrayList<>();

        // The send path is read once and shared by every EnvioServidorDto in the batch.
        final String caminhoEnvio = StringUtil.getValor(configuracaoLabExterno, "caminhoEnvio");
        for (Registro req : requisicoes) {
            // The external lab is looked up per requisition by branch and lab code, because its
            // own agruparmultiguias flag can turn on grouping even when the interface flag is off.
            LabExternoVO labExterno = dao.pesquisarLabExterno(req.getInt("fil_codigo"), req.getInt("lae_codigo"), st, arquivar, anular);
            boolean agruparMultiguias = agruparGuiasInterface || labExterno.getAgruparmultiguias();
            Integer[] requisicoesAgrupadas = null;
            if (agruparMultiguias) {
                try {
                    // Returns the codes of all requisitions that belong to the same multi-guide
                    // set, and these are then queried together for one XML.
                    requisicoesAgrupadas = RecepcaoUtil.verificaMultiGuias(st, req.getString("fil_codigo"), req.getString("req_codigo"), true, false);
                } catch (SQLException e) {
                    e.printStackTrace();
                    if (!isColetaWeb) {
                        Funcoes.mensagem(Laboratorio.getInstancia(), String.format(MENSAGEM_LOTE_NAO_GERADO, e.getMessage()), Funcoes.MENSAGEM_AVISO);
                    }
                    UtilExportadores.adicionarMensagemRetorno(String.format(MENSAGEM_LOTE_NAO_GERADO, e.getMessage()), Protocolo.INDLab.getDescricao(), retorno);
                    removerLoteDoBanco(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, retorno, agruparInterface, filialPadrao, variaveisLogin);
                    retorno.setImprimiu(false);
                    return retorno;
                }
            } else {
                // Without grouping, the DTO query still takes a list, so the single requisition
                // code is wrapped in a one-element array.
                requisicoesAgrupadas = new Integer[1];
                requisicoesAgrupadas[0] = req.getInt("req_codigo");
            }
            
            // Patient, insurance and clinical data are gathered across all grouped requisitions at
            // once, while header fields in the XML still come from the current row req.
            IndLabDto dto = dao.pesquisarDadosParaXml(req.getInt("fil_codigo"), Arrays.asList(requisicoesAgrupadas), req.getInt("pac_codigo"), st, arquivar, anular);

            String xml = gerarXml(req, dto, numeroLote, digitosTuboFilial, digitosTuboRequisicao, st);
            // Null means gerarXml caught an exception and has already shown its own error; the
            // user-facing reason added here is fixed text.
            if (xml == null) {
                UtilExportadores.adicionarMensagemRetorno(String.format(MENSAGEM_LOTE_NAO_GERADO, "Falha ao gerar XML para INDLab"), Protocolo.INDLab.getDescricao(), retorno);
                removerLoteDoBanco(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, retorno, agruparInterface, filialPadrao, variaveisLogin);
                retorno.setImprimiu(false);
                return retorno;
            }
            // A fresh clock-based name is taken per requisition, so each requisition becomes its
            // own file on the server.
            String nomeArquivo = getNomeArquivo();

            EnvioServidorDto envio = new EnvioServidorDto(labExterno, numeroLote, xml, nomeArquivo, caminhoEnvio);
            // The returned envio carries the server response, which is only inspected after the
            // loop ends.
            envio = comunicacao.enviarLote(envio);

            // The file name is stored against the requisition and batch right after the send call,
            // before the response is checked.
            dao.gravaNomeArquivoLote(req.getString("fil_codigo"), req.getString("req_codigo"), req.getString("lae_codigo"), numeroLote, nomeArquivo, tipoIntegracao, st, isColetaWeb, arquivar, anular);

            enviados.add(envio);
        }

        // Success is judged only after all sends; the first failed response triggers the message
        // and the rollback, and the break keeps later failures from repeating either.
        boolean todosEnviados = true;
        for (EnvioServidorDto envio : enviados) { //caso exista algum erro de envio não criamos as etiquetas
            if (!envio.getRespostaEnvio().isSucesso()) {
                todosEnviados = false;

                if (!isColetaWeb) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), String.format(MENSAGEM_LOTE_NAO_GERADO, envio.getRespostaEnvio().getMensagem()), Funcoes.MENSAGEM_AVISO);
                }
                UtilExportadores.adicionarMensagemRetorno(String.format(MENSAGEM_LOTE_NAO_GERADO, envio.getRespostaEnvio().getMensagem()), Protocolo.INDLab.getDescricao(), retorno);

                removerLoteDoBanco(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, retorno, agruparInterface, filialPadrao, variaveisLogin);
                break;
            }
        }

        // Labels are printed only when the whole batch reached the server, so a partial send never
        // produces labels.
        if (todosEnviados) {
            criarEtiquetasEnviados(requisicoes, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
                    imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial,
                    digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);
        }

        retorno.setImprimiu(todosEnviados);
        return retorno;
    }

    /**
     * Runs criarEtiquetaRequisicao for each requisition in turn; an exception on one is shown in a
     * dialog and the loop continues with the next, so one bad requisition does not block the
     * others' labels.
     */
    private void criarEtiquetasEnviados(List<Registro> requisicoes, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivar, Callable<Boolean> anular) {
        for (Registro req : requisicoes) {
            try {
                criarEtiquetaRequisicao(isColetaWeb, req, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
                        imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                        digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Falha ao criar etiquetas para a requisicao " + req.getString("req_codigo") + " - " + e.getMessage(), e.getStackTrace());
            }
        }
    }

    /**
     * Wraps the inherited removerLote so a rollback failure never propagates out of
     * exportarExames; the failure is shown in a dialog (desktop only) and always appended to
     * retorno.
     */
    private void removerLoteDoBanco(String codLabExterno, List<Registro> requisicoes, String numeroLote, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, RetornoImpressaoEtiquetas retorno, int agruparInterface, String filialPadrao, String login) {
        try {
            removerLote(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
        } catch (Exception e) {
            if (!isColetaWeb) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível desfazer o lote " + numeroLote + " - " + e.getMessage(), e.getStackTrace());
            }
            UtilExportadores.adicionarMensagemRetorno("Não foi possível desfazer o lote " + numeroLote + " - " + e.getMessage(), Protocolo.INDLab.getDescricao(), retorno);
        }
    }

    /**
     * Builds an 8-character name plus ".xml" from the current time, with the hour replaced by a
     * letter. For example, 14:05:09.123 formats as "140509.123", becomes "140509123", hour 14 maps
     * to "N", and the result is "N0509123.xml". Two calls within the same millisecond produce the
     * same name.
     */
    private String getNomeArquivo() {
        String agora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss.SSS"));

        String nomeArquivoSemExtensao = agora.replace(".", "");
        // With the HH pattern, the first two characters are always the two-digit hour from 00 to
        // 23.
        Integer hora = Integer.valueOf(nomeArquivoSemExtensao.substring(0, 2));

        String horaLetra = "";
        switch (hora) {
            case 1:
                horaLetra = "A";
                break;
            case 2:
                horaLetra = "B";
                break;
            case 3:
                horaLetra = "C";
                break;
            case 4:
                horaLetra = "D";
                break;
            case 5:
                horaLetra = "E";
                break;
            case 6:
                horaLetra = "F";
                break;
            case 7:
                horaLetra = "G";
                break;
            case 8:
                horaLetra = "H";
                break;
            case 9:
                horaLetra = "I";
                break;
            case 10:
                horaLetra = "J";
                break;
            case 11:
                horaLetra = "K";
                break;
            case 12:
                horaLetra = "L";
                break;
            case 13:
                horaLetra = "M";
                break;
            case 14:
                horaLetra = "N";
                break;
            case 15:
                horaLetra = "O";
                break;
            case 16:
                horaLetra = "P";
                break;
            case 17:
                horaLetra = "Q";
                break;
            case 18:
                horaLetra = "R";
                break;
            case 19:
                horaLetra = "S";
                break;
            case 20:
                horaLetra = "T";
                break;
            case 21:
                horaLetra = "U";
                break;
            case 22:
                horaLetra = "V";
                break;
            case 23:
                horaLetra = "W";
                break;
            // Since HH ranges over 0 to 23 and hours 1 to 23 have their own cases, only hour 0
            // reaches this branch.
            default:
                horaLetra = "X";
        }

        // Drops the two hour digits and keeps minutes, seconds and milliseconds, for example
        // "0509123" after "N".
        nomeArquivoSemExtensao = horaLetra + nomeArquivoSemExtensao.substring(2);
        return nomeArquivoSemExtensao.concat(".xml");
    }

    /**
     * Only the lab code, statement and branch reach the DAO; on SQLException the stack trace is
     * printed and -1 is returned.
     */
    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno labExterno, Statement st, String filial) {
        try {
            return dao.getMaiorCodigoLote(labExterno.codigoLab, st, filial);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Builds the situation report for one batch and lab. For coleta web it returns the rendered
     * PDF bytes. On desktop it shows a modal preview and returns an empty array, which is also
     * returned when the model has no rows.
     */
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal,
                                   int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial,
                                   String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);

        // With no rows, neither the PDF nor the dialog is produced.
        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();
            variaveis.put("filtroLote", numeroLote);

            String xmlRelatorio = rel.getXMLRelatorio(st);
            
            // In coleta web there is no window to preview in, so the report is rendered and
            // converted straight to PDF.
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            }
            else {
                JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
            
                // Because the dialog is modal, setVisible below blocks until the user closes the
                // preview, and only then does the method return.
                dialogo.setModal(true);
                dialogo.setSize(new Dimension(750, 600));
                dialogo.setLayout(new BorderLayout());

                gerador.setPai(dialogo.getContentPane());

                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                // Closing from the report viewer disposes the dialog, which releases the modal
                // setVisible call.
                gerador.setAcaoFechar(dialogo::dispose);

                gerador.executar(xmlRelatorio, modelo, variaveis);

                ScreenUtil.centralizar(dialogo);
                dialogo.setVisible(true);
            }
        }

        return new byte[0];
    }

    private boolean configuracaoValida(String configuracaoLabExterno) {
        String linkServidor = StringUtil.getValor(configuracaoLabExterno, "linkServidor");
        String caminhoEnvio = StringUtil.getValor(configuracaoLabExterno, "caminhoEnvio");
        String caminhoRetorno = StringUtil.getValor(configuracaoLabExterno, "caminhoRetorno");

        return !Funcoes.textoVazio(linkServidor) && !Funcoes.textoVazio(caminhoEnvio) && !Funcoes.textoVazio(caminhoRetorno);
    }

    /*
        Método responsável por pegar um registro de requisição e com esses dados criar uma string xml
        no formato do INDLab
     */

    private String gerarXml(final Registro req, final IndLabDto dto, String numeroLote, int digitosTuboFilial, int digitosTuboRequisicao, Statement st) {
        // The header is written before the try block, so a failure inside the block still discards
        // the whole builder by returning null.
        final XMLStringBuilder xml = new XMLStringBuilder();
        xml.escreveHeader("1.0", "UTF-8");
        try {
            Map<String, String> atributosTagContaMedica = new HashMap<>();

            atributosTagContaMedica.put("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            atributosTagContaMedica.put("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

            xml.abrir(IndLabCampos.CONTA_MEDICA_FIELD.getTag(), atributosTagContaMedica);

            // The external account code is the padded branch code followed by the padded
            // requisition code, with widths taken from the tube digit settings.
            String codFilial = Funcoes.preencheZero(req.getString("fil_codigo"), digitosTuboFilial);
            String codRequisicao = Funcoes.preencheZero(req.getString("req_codigo"), digitosTuboRequisicao);

            xml.escrever(IndLabCampos.CODIGO_EXTERNO_CONTA_MEDICA.getTag(), codFilial.concat(codRequisicao));
            xml.escrever(IndLabCampos.CODIGO_EXTERNO_PACIENTE.getTag(), req.getString("pac_codigo"));
            // The origin field carries the batch number, which ties each XML file back to its
            // batch.
            xml.escrever(IndLabCampos.ORIGEM_PACIENTE.getTag(), numeroLote);

            String tipoAtendimento = "";

            // Only "ambulatorial" and "internação" are recognised, case-insensitively, and written
            // in fixed capitalisation; any other value, or null, leaves an empty tag.
            tipoAtendimento = dto.getTipoAtendimento() != null
                    && dto.getTipoAtendimento().equalsIgnoreCase("ambulatorial") ? "Ambulatorial" : "";

            // Overrides the previous result only on a match, so the two checks cannot both apply.
            tipoAtendimento = dto.getTipoAtendimento() != null
                    && dto.getTipoAtendimento().equalsIgnoreCase("internação") ? "Internação" : tipoAtendimento;

            xml.escrever(IndLabCampos.TIPO_ATENDIMENTO.getTag(), tipoAtendimento);
            xml.escrever(IndLabCampos.LOCAL_LEITO.getTag(), "");
            xml.escrever(IndLabCampos.LEITO.getTag(), "");
            xml.escrever(IndLabCampos.NOME.getTag(), req.getString("pac_nome").trim());

            // CPF punctuation is removed, so "123.456.789-00" becomes "12345678900"; a null CPF
            // becomes empty.
            String cpf = dto.getCpf() == null ? "" : dto.getCpf().replace(".", "").replace("-", "");
            xml.escrever(IndLabCampos.CPF.getTag(), cpf.trim());

            Date dataNascimento = req.getDate("pac_datanasc");
            // The birth date is sent as compact yyyyMMdd, while the last-period date in the
            // complement uses dd.MM.yyyy.
            String dataNasc = dataNascimento == null ? "" : new SimpleDateFormat("yyyyMMdd").format(dataNascimento);
            xml.escrever(IndLabCampos.DATA_NASCIMENTO.getTag(), dataNasc);

            xml.escrever(IndLabCampos.RESPONSAVEL.getTag(), dto.getResponsavel() == null ? "" : dto.getResponsavel().trim());
            xml.escrever(IndLabCampos.SEXO.getTag(), req.getString("pac_sexo"));

            String tipoIdade = req.getString("req_anomes");
            Integer anos = req.getInt("req_idade");
            // The age is sent only when the unit is "A" and the value is positive; ages in other
            // units, null or zero all become 0.
            Integer idade = tipoIdade.equals("A") && (anos != null && anos > 0) ? anos : 0;
            xml.escrever(IndLabCampos.IDADE.getTag(), idade.toString());

            xml.escrever(IndLabCampos.NOME_MEDICO.getTag(), req.getString("med_nome").trim());
            xml.escrever(IndLabCampos.CRM.getTag(), req.getString("med_crm").trim());
            // This runs one query per requisition against convenios; an empty string comes back
            // when no row is found or the lookup fails.
            xml.escrever(IndLabCampos.REGISTRO_ANS.getTag(), getCodigoANS(req.getString("fil_codigo").trim(), req.getString("con_codigo").trim(), st));
            xml.escrever(IndLabCampos.NOME_CONVENIO.getTag(), req.getString("con_razao") == null ? "" : req.getString("con_razao").trim());
            xml.escrever(IndLabCampos.NUMERO_CONVENIO.getTag(), req.getString("con_codigo").trim());
            // The plan number is always sent as "0"; only the plan name comes from the DTO.
            xml.escrever(IndLabCampos.NUMERO_PLANO.getTag(), "0");
            xml.escrever(IndLabCampos.NOME_PLANO.getTag(), dto.getPlano() == null ? "" : dto.getPlano().trim());
            xml.escrever(IndLabCampos.GUIA.getTag(), dto.getGuia() == null ? "" : dto.getGuia().trim());
            xml.escrever(IndLabCampos.MATRICULA.getTag(), dto.getMatricula() == null ? "" : dto.getMatricula().trim());

            StringBuilder endereco = new StringBuilder();

            // The address is written only when there is a street. The type defaults to "RUA", so
            // street "BRASIL" with number "100" and no type gives "RUA BRASIL 100". A missing
            // number leaves a trailing space.
            if (!Funcoes.textoVazio(dto.getLogradouro())) {
                String tipoLogradouro = dto.getTipoLogradouroEndereco() == null ? "RUA" : dto.getTipoLogradouroEndereco().trim();

                endereco.append(tipoLogradouro).append(" ");
                endereco.append(dto.getLogradouro().trim()).append(" ");

                String numLogradouro = dto.getNumeroLogradouro() == null ? "" : dto.getNumeroLogradouro().trim();

                endereco.append(numLogradouro);
            }

            xml.escrever(IndLabCampos.ENDERECO.getTag(), endereco.length() > 0 ? endereco.toString() : "");
            xml.escrever(IndLabCampos.BAIRRO.getTag(), dto.getBairro() == null ? "" : dto.getBairro().trim());
            xml.escrever(IndLabCampos.CIDADE.getTag(), dto.getCidade() == null ? "" : dto.getCidade().trim());
            xml.escrever(IndLabCampos.ESTADO.getTag(), dto.getUf() == null ? "" : dto.getUf().trim());
            xml.escrever(IndLabCampos.CEP.getTag(), dto.getCep() == null ? "" : dto.getCep().trim());

            String telefone = "";

            // Later assignments win, so the priority is mobile, then home phone, then business
            // phone. Parentheses and dashes are stripped afterwards, so "(11) 9999-0000" becomes
            // "11 99990000", because inner spaces are kept and trim only touches the ends.
            telefone = !Funcoes.textoVazio(dto.getFoneComercial()) ? dto.getFoneComercial() : telefone;
            telefone = !Funcoes.textoVazio(dto.getFone()) ? dto.getFone() : telefone;
            telefone = !Funcoes.textoVazio(dto.getCelular()) ? dto.getCelular() : telefone;

            telefone = telefone.replace("(", "").replace(")", "").replace("-", "");

            xml.escrever(IndLabCampos.TELEFONE.getTag(), telefone.trim());
            xml.escrever(IndLabCampos.EMAIL.getTag(), dto.getEmail() == null ? "" : dto.getEmail().trim());

            // The requisition-level urgency is passed down and forces every exam to be sent as
            // urgent.
            gerarExamesNoXml(xml, req, dto.getReqUrgente());
            gerarComplementoNoXml(xml, req, dto);

            xml.fechar(IndLabCampos.CONTA_MEDICA_FIELD.getTag());

        } catch (Exception e) {
            // Any exception, including a parse failure in the complement, turns into a dialog and
            // a null result, which makes the caller abort the batch.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Falha ao gerar XML para INDLab -" + e.getMessage(), e.getStackTrace());
            return null;
        }

        return xml.getXML();
    }

    /**
     * Looks up the ANS registry code for a branch and insurer pair with a parameterised query.
     * Both codes must parse as long; a non-numeric code or an SQL error is shown in a dialog and
     * yields "". Closing the PreparedStatement also closes its ResultSet.
     */
    private String getCodigoANS(String codigoFilial, String codigoConvenio, Statement st) {
        String retorno = "";
        StringBuilder sql = new StringBuilder();

        sql.append("select con_codigoans from convenios c where fil_codigo = ?");
        sql.append(" and con_codigo = ?");

        try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
            ps.setLong(1, Long.parseLong(codigoFilial));
            ps.setLong(2, Long.parseLong(codigoConvenio));
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                retorno = rs.getString("con_codigoans");
            }
        } catch (SQLException | NumberFormatException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar código ANS do convênio " + e.getMessage(), e.getStackTrace());
        }

        return retorno;
    }

    /**
     * Writes one EXAME element per exam in the requisition's "listaexames". An exam that carries
     * its own non-empty "listaexames" is replaced by its split child exams, and the parent itself
     * is not written.
     */
    private void gerarExamesNoXml(XMLStringBuilder xml, Registro req, boolean reqUrgente) throws XMLStringBuilderException {
        List<Registro> exames = (List<Registro>) req.getValor("listaexames");
        xml.abrir(IndLabCampos.EXAMES.getTag());

        for (Registro exame : exames) {
            List<Registro> desmembrados = (List<Registro>) exame.getValor("listaexames");

            if (desmembrados != null && !desmembrados.isEmpty()) {
                for (Registro filho : desmembrados) {
                    escreverExameNoXml(xml, filho, reqUrgente);
                }
            } else {
                escreverExameNoXml(xml, exame, reqUrgente);
            }
        }

        xml.fechar(IndLabCampos.EXAMES.getTag());
    }

    /**
     * Writes one EXAME element. The lab-specific "codigo" and "tuss" values are read from the
     * exam's ele_xmllabexterno string, and the external exam code joins the exam and material
     * codes, so exam 12 with material 3 gives "12|3".
     */
    private void escreverExameNoXml(XMLStringBuilder xml, Registro exame, boolean urgente) throws XMLStringBuilderException {
        String xmlLabExterno = exame.getString("ele_xmllabexterno");
        xml.abrir(IndLabCampos.EXAME.getTag());
        // The external movement code is always sent as "0".
        xml.escrever(IndLabCampos.CODIGO_EXTERNO_MOVIMENTO.getTag(), "0");
        String codigoExameExterno = exame.getString("exa_codigo").concat("|").concat(exame.getString("mco_codigo"));
        xml.escrever(IndLabCampos.CODIGO_EXTERNO_EXAME.getTag(), codigoExameExterno);

        String codApoioExame = StringUtil.getValor(xmlLabExterno, "codigo");
        xml.escrever(IndLabCampos.CODIGO_APOIO_EXAME.getTag(), codApoioExame.trim());
        // Parsed as urgente ? "S" : (exr_urgente ? "S" : "N"), so the exam's own flag is consulted
        // only when the requisition is not urgent.
        xml.escrever(IndLabCampos.EXAME_URGENTE.getTag(), urgente ? "S" : exame.getBoolean("exr_urgente")
                ? "S" : "N");

        String codTUSS = Funcoes.textoVazio(codigoExameExterno) ? "" : StringUtil.getValor(xmlLabExterno, "tuss");
        xml.escrever(IndLabCampos.CODIGO_TUSS.getTag(), codTUSS);
        xml.escrever(IndLabCampos.NOME_EXAME.getTag(), exame.getString("exa_descricao"));

        xml.fechar(IndLabCampos.EXAME.getTag());
    }

    /**
     * Builds the COMPLEMENTO element from the last-period date, fasting time, medications and
     * clinical data. The text fields are deduplicated by substring and cut to 50 characters each.
     */
    private void gerarComplementoNoXml(XMLStringBuilder xml, Registro req, IndLabDto dto) throws XMLStringBuilderException, ParseException {

        StringBuilder medicamentos = new StringBuilder();
        StringBuilder dadosClinicos = new StringBuilder();

        for (String medicamento : dto.getMedicamentos()) {
            // An entry is skipped when its text already appears anywhere in the accumulated
            // string, so "AAS" is dropped if "AAS infantil" came first, while the reverse order
            // keeps both.
            if (!Funcoes.textoVazio(medicamento) && !medicamentos.toString().contains(medicamento)) {
                medicamentos.append(medicamento.trim()).append(" e ");
            }
        }

        // Removes the last two characters of the final " e " separator, so "A e B e " becomes "A e
        // B " with a single trailing space.
        if (medicamentos.length() > 1) {
            medicamentos.replace(medicamentos.length() - 2, medicamentos.length(), "");
        }

        for (String dadoClinico : dto.getDadosClinicos()) {
            // There is no emptiness check, but an empty entry is always skipped because every
            // string contains "". Entries are joined with a space and deduplicated by substring,
            // as with the medications.
            if (!dadosClinicos.toString().equalsIgnoreCase(dadoClinico) && !dadosClinicos.toString().contains(dadoClinico)) {
                dadosClinicos.append(dadoClinico + " ");
            }
        }

        xml.abrir(IndLabCampos.COMPLEMENTO.getTag());

        Date dum = req.getDate("req_dum");
        // A null date yields an empty tag rather than an omitted one.
        String dataDum = dum == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(dum);
        xml.escrever(IndLabCampos.ULTIMA_MENSTRUACAO.getTag(), dataDum);
        // The joined medication text is cut to its first 50 characters, even if that splits a
        // name.
        String medicamentosIndLab = medicamentos.length() > 50 ? medicamentos.substring(0, 50) : medicamentos.toString();
        xml.escrever(IndLabCampos.MEDICACAO.getTag(), medicamentosIndLab.length() > 0 ? medicamentosIndLab.toString() : "");

        Date tempoJejum = dto.getTempoJejum();
        // Only the hour-of-day field of the stored fasting Date is sent, as two digits; minutes
        // are dropped.
        String tj = tempoJejum == null ? "" : new SimpleDateFormat("HH").format(tempoJejum);
        xml.escrever(IndLabCampos.TEMPO_JEJUM.getTag(), tj);

        // Clinical data is cut to 50 characters, the same limit as the medication field.
        String dadosClinicosXml = dadosClinicos.length() > 50 ? dadosClinicos.substring(0, 50) : dadosClinicos.toString();
        xml.escrever(IndLabCampos.ESTADO_CLINICO.getTag(), dadosClinicosXml);

        xml.fechar(IndLabCampos.COMPLEMENTO.getTag());
    }
}
