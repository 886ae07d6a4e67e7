/*
 * Backs the screen that lists operator integration logs, shows their details, corrects them and
 * resends them. Each method that talks to an operator first builds a ConsultaIntegracao for the
 * chosen protocol through the factory and stores it in a field. getConsultaIntegracao therefore
 * returns the object made by the latest such call, or null before any call. A correction opens a
 * dialog and copies the edited values over a clone of the row. It then saves them through the DAO,
 * rebuilds a LogIntegracaoOperadora from the row and resends it.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracao;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraFactory;
import evtevex.laboratorio.exportacao.operadora.RetornoOperadora;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.model.dao.exportacao.ConsultaIntegracaoDao;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.util.Calendar;
import java.util.List;

public class ConsultaIntegracaoService {

    /**
     * Display labels that getSituacaoLog maps the one-letter status codes to; NAO_ENVIADO stands
     * for an empty code.
     */
    public static final String NAO_ENVIADO = "Não Enviado";
    public static final String REJEITADO = "Rejeitado";
    public static final String ENVIADO = "Enviado";
    public static final String NAO_CONFIGURADO = "Não Configurado";
    public static final String EXPORTADO_MANUAL = "Exportado Manual";
    public static final String CORRIGIDO = "Corrigido";
    /**
     * Column key of the operation type in a Registro, read by the information panel for protocol
     * "X".
     */
    public static final String TIPO_OPERACAO = "tipoOperacao";

    /**
     * Overwritten by every method that calls the factory, so it always holds the object for the
     * most recently used protocol.
     */
    private ConsultaIntegracao consultaIntegracao;
    private final ConsultaIntegracaoDao dao = new ConsultaIntegracaoDao();


    /**
     * IntegracaoException from creating or querying the protocol's object is not caught here and
     * reaches the caller.
     */
    public int consultaLogsHaEnviar(ProtocoloIntegracaoOperadora protocoloSelecionado) throws IntegracaoException {
        consultaIntegracao = ConsultaIntegracaoOperadoraFactory.criar(protocoloSelecionado);
        return consultaIntegracao.consultarLogsHaEnviar();
    }

    /**
     * Also used by corrigirLog, after the corrected data has been saved.
     */
    public RetornoOperadora reenviarLog(LogIntegracaoOperadora log, ProtocoloIntegracaoOperadora protocoloSelecionado) throws IntegracaoException {
        consultaIntegracao = ConsultaIntegracaoOperadoraFactory.criar(protocoloSelecionado);
        return consultaIntegracao.reenviarLog(log);

    }

    /**
     * filtraLogsRejeitados is passed through unchanged; the filtering itself happens in the
     * protocol's implementation.
     */
    public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros itens, ProtocoloIntegracaoOperadora protocoloSelecionado, boolean filtraLogsRejeitados) throws IntegracaoException {
        consultaIntegracao = ConsultaIntegracaoOperadoraFactory.criar(protocoloSelecionado);
        return consultaIntegracao.buscarRegistros(intervalo, itens, filtraLogsRejeitados);
    }

    public ConsultaIntegracao getConsultaIntegracao() {
        return consultaIntegracao;
    }

    /**
     * Builds an HTML table of four rows of label and value cells from one log row. A width above
     * 700 gives wider columns and a larger font. For example, 800 gives a first column of 500,
     * other columns of 250 and 11pt text, while 700 or less gives 280, 180 and 10pt.
     */
    public String construirDadosPainelInformacoes(Registro reg, int larguraExibicao, ProtocoloIntegracaoOperadora procoloSelecionado) {
        int largPrimeiraColuna = larguraExibicao > 700 ? 500 : 280;
        int largColunas = larguraExibicao > 700 ? 250 : 180;
        int fontSize = larguraExibicao > 700 ? 11 : 10;

        // Stored dates come as year-month-day, optionally with a time after a space, and are shown
        // as dd/MM/yyyy; an empty value becomes "".
        String dataGuia = getFormatData(reg.getString("dataGuia"), true, "dd/MM/yyyy");
        String dataLog = getFormatData(reg.getString("dataLog"), true, "dd/MM/yyyy");

        StringBuilder inf = new StringBuilder();
        inf.append("<html>");
        inf.append(String.format("<table style='font-size:%dpt; font-family: monospace;' border='0' cellspacing='0' cellpadding='0'>", fontSize));
        inf.append("<tr>");
        inf.append(String.format("<td width='%d'>Paciente: ", largPrimeiraColuna)).append(Funcoes.preencheVazioHtml(reg.getString("nomePaciente"), 4, 1)).append("</td>");
        inf.append(String.format("<td width='%d'>Convênio: ", largColunas)).append(Funcoes.preencheVazioHtml(reg.getString("descricaoConvenio"), 4, Funcoes.ESQUERDA)).append("</td>");
        inf.append(String.format("<td width='%d'>Guia: ", largColunas)).append(Funcoes.preencheVazioHtml(reg.getString("guia"), 4, Funcoes.ESQUERDA)).append("</td>");
        inf.append("</tr>");
        inf.append("<tr>");
        inf.append(String.format("<td width='%d'>Cartão SUS: ", largPrimeiraColuna)).append(Funcoes.preencheVazioHtml(reg.getString("cartaosus"), 4, Funcoes.ESQUERDA)).append("</td>");
        inf.append(String.format("<td width='%d'>Matrícula: ", largColunas)).append(Funcoes.preencheVazioHtml(reg.getString("matricula"), 4, Funcoes.ESQUERDA)).append("</td>");
        inf.append(String.format("<td width='%d'>Data Guia: ", largColunas)).append(Funcoes.preencheVazioHtml(dataGuia, 4, Funcoes.ESQUERDA)).append("</td>");
        inf.append("</tr>");
        inf.append("<tr>");
        inf.append(String.format("<td width='%d'>Data Log: ", largPrimeiraColuna)).append(Funcoes.preencheVazioHtml(dataLog, 4, Funcoes.ESQUERDA)).append("</td>");
        // The raw code is shown as its label, so "R" appears as Rejeitado.
        inf.append(String.format("<td width='%d'>Sit. Log: ", largColunas)).append(Funcoes.preencheVazioHtml(getSituacaoLog(reg.getString("situacaoLog")), 4, Funcoes.ESQUERDA)).append("</td>");
        inf.append(String.format("<td width='%d'>AMB: ", largColunas)).append(Funcoes.preencheVazioHtml(reg.getString("amb"), 4, Funcoes.ESQUERDA)).append("</td>");
        inf.append("</tr>");
        inf.append("<tr>");
        inf.append(String.format("<td width='%d'>Observacao: ", largPrimeiraColuna)).append(Funcoes.preencheVazioHtml(reg.getString("observacao"), 4, Funcoes.ESQUERDA)).append("</td>");
        // Only protocol "X" gets the operation-type cell, so for other protocols the last row has
        // one cell. A value of "R" shows Retificacao, and anything else shows Registro.
        if (procoloSelecionado.getCodigo().equals("X")) {
            inf.append(String.format("<td width='%d'>Tp. Operacao: ", largColunas)).append(Funcoes.preencheVazioHtml(reg.getString(TIPO_OPERACAO).equals("R") ? "Retificacao" : "Registro", 4, Funcoes.ESQUERDA)).append("</td>");
        }
        inf.append("</tr>");
        inf.append("</table>");
        inf.append("</html>");
        return inf.toString();
    }

    /**
     * Reads the dialog's choice right after setVisible returns. On save-and-resend or OK the
     * corrected row is saved and resent; otherwise an empty Registro comes back. A successful
     * resend clears situacaoLog, which getSituacaoLog shows as Não Enviado. A failed resend shows
     * the error, and the row keeps "C" (Corrigido).
     */
    public Registro corrigirLog(Registro reg, ProtocoloIntegracaoOperadora protocoloSelecionado) {
        CorrigirLogIntegracaoOperadora corrigir = CorrigirLogIntegracaoOperadora.getInstancia(Laboratorio.getInstancia(), reg, protocoloSelecionado);
        corrigir.setVisible(true);

        Registro dadosCorrigidos = new Registro();
        if (corrigir.isSalvarEReenviar() || corrigir.getOK()) {
            dadosCorrigidos = getDadosCorrigidos(corrigir, reg);
            // Saved before the resend, so the correction stays in the database even when the
            // resend throws.
            atualizarDados(dadosCorrigidos);
            // Built from the corrected row, whose retorno was set to null.
            LogIntegracaoOperadora logIntegracao = getLogIntegracaoOperadora(dadosCorrigidos);
            try {
                reenviarLog(logIntegracao, protocoloSelecionado);
                dadosCorrigidos.setValor("situacaoLog", "");
            } catch (IntegracaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            }

        }
        return dadosCorrigidos;
    }

    /**
     * Three DAO writes run in this order: the correction record, the requisition data, then the
     * exam-requisition data.
     */
    private void atualizarDados(Registro dadosCorrigidos) {
        dao.inserirLogCorrigido(dadosCorrigidos);
        dao.atualizarDadosRequisicao(dadosCorrigidos);
        dao.atualizarDadosExameRequisicao(dadosCorrigidos);
    }

    /**
     * Starts from log.clone() and overwrites the edited fields. The dialog's day/month/year guide
     * date is stored as yyyy-MM-dd, retorno is cleared and the status is set to "C".
     */
    private Registro getDadosCorrigidos(CorrigirLogIntegracaoOperadora corrigir, Registro log) {
        Registro dadosCorrigidos = log.clone();
        dadosCorrigidos.setValor("idExame", corrigir.getIdExame());
        dadosCorrigidos.setValor("guia", corrigir.getGuia());
        dadosCorrigidos.setValor("matricula", corrigir.getMatricula());
        dadosCorrigidos.setValor("dataGuia", getFormatData(corrigir.getDataGuia(), false, "yyyy-MM-dd"));
        dadosCorrigidos.setValor("cartaosus", corrigir.getCartaoSus());
        dadosCorrigidos.setValor("retorno", null);
        dadosCorrigidos.setValor("situacaoLog", "C");
        return dadosCorrigidos;
    }

    /**
     * With formatoGravacao true the input is year-month-day split on "-", and any time after the
     * first space is cut off. Otherwise the input is day/month/year split on "/". Either way the
     * result is rendered in formato, and an empty input yields "".
     */
    public String getFormatData(String data, boolean formatoGravacao, String formato) {
        // Starts from the current moment and sets only year, month and day, so the current clock
        // time stays in the Date.
        Calendar ca = Calendar.getInstance();
        if (!Funcoes.textoVazio(data)) {
            if (formatoGravacao) {
                if (data.contains(" ")) {
                    data = data.substring(0, data.indexOf(" "));
                }
                String[] dataTotal = data.split("-");
                // Calendar months are zero-based, so a month field of "03" is set as 2.
                ca.set(Integer.parseInt(dataTotal[0]), Integer.parseInt(dataTotal[1]) - 1, Integer.parseInt(dataTotal[2]));
                data = Funcoes.formataData(formato, ca.getTime());
            } else {
                String[] dataTotal = data.split("/");
                // Same parse with the fields in reverse order: index 2 is the year and index 0 the
                // day.
                ca.set(Integer.parseInt(dataTotal[2]), Integer.parseInt(dataTotal[1]) - 1, Integer.parseInt(dataTotal[0]));
                data = Funcoes.formataData(formato, ca.getTime());
            }
            return data;
        } else return "";

    }

    /**
     * Comparison ignores case, so "e" and "E" both give Enviado. An empty code gives Não Enviado,
     * and any unlisted code is returned unchanged.
     */
    public String getSituacaoLog(String situacao) {
        if (Funcoes.textoVazio(situacao)) {
            situacao = NAO_ENVIADO;
        } else if (situacao.equalsIgnoreCase("E")) {
            situacao = ENVIADO;
        } else if (situacao.equalsIgnoreCase("R")) {
            situacao = REJEITADO;
        } else if (situacao.equalsIgnoreCase("N")) {
            situacao = NAO_CONFIGURADO;
        } else if (situacao.equalsIgnoreCase("T")) {
            situacao = EXPORTADO_MANUAL;
        } else if (situacao.equalsIgnoreCase("C")) {
            situacao = CORRIGIDO;
        }
        return situacao;
    }

    /**
     * Builds the log object that the resend needs from a row. The casts need String values. A
     * missing filial falls back to Variaveis.filialPadrao, a missing material to 0 and an empty
     * convênio to 0, while a missing requisition stays null. The log code has no fallback, so it
     * must be numeric.
     */
    public LogIntegracaoOperadora getLogIntegracaoOperadora(Registro reg) {
        String codigoFilial = (String) reg.getValor("filial");
        String codigoLog = (String) reg.getValor("log");
        String codigoRequisicao = (String) reg.getValor("Requisição");
        String codigoPaciente = (String) reg.getValor("codigoPaciente");
        String codigoExame = (String) reg.getValor("exame");
        String codigoMaterial = (String) reg.getValor("codigoMaterial");
        String tipoOperacao = (String) reg.getValor("tipoOperacao");
        String xmlLog = (String) reg.getValor("xmlLog");
        String retorno = (String) reg.getValor("retorno");
        String situacao = (String) reg.getValor("situacao");
        String codigoConvenio = reg.getString("codigoConvenio");

        return new LogIntegracaoOperadora(Integer.parseInt(codigoFilial != null ? codigoFilial : Variaveis.filialPadrao),
                Long.parseLong(codigoLog),
                codigoRequisicao == null ? null : Integer.parseInt(codigoRequisicao),
                codigoPaciente,
                codigoExame, Integer.parseInt(codigoMaterial != null ? codigoMaterial : "0"),
                tipoOperacao,
                xmlLog,
                retorno,
                situacao,
                Integer.parseInt(!Funcoes.textoVazio(codigoConvenio) ? codigoConvenio : "0"));
    }

    /**
     * The DAO sets the row's exported flag to the given value.
     */
    public void alterarLogExportado(Registro reg, boolean exportado) {
        dao.atualizarDadosExportaIntegracaoOperadora(reg, exportado);
    }

    /**
     * Creates the protocol's object and calls its teste routine; exceptions reach the caller.
     */
    public void teste(ProtocoloIntegracaoOperadora protocoloSelecionado) throws IntegracaoException {
        consultaIntegracao = ConsultaIntegracaoOperadoraFactory.criar(protocoloSelecionado);
        consultaIntegracao.teste();
    }

    /**
     * The answer comes entirely from the DAO for this row and protocol.
     */
    public boolean verificaLogPrecisandoCorrecao(Registro reg, ProtocoloIntegracaoOperadora protocoloSelecionado) {
        return dao.verificaLogPrecisandoCorrecao(reg, protocoloSelecionado);
    }
}
