package evtevex.integracaohospitais.sistemas.tasy;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital {

    private String xmlConfiguracao = null;

    private boolean processaXMLRetornoResultadoExame(String xmlRetorno) throws IntegracaoHospitalException {
        // An empty response is treated as success and the release status is left unchanged.
        if (Funcoes.textoVazio(xmlRetorno))
            return true;

        debug("processando xml de retorno de resultado");

        String exame = StringUtil.getValor(xmlRetorno, "EXAME", true);

        String sequencia      = StringUtil.getValor(exame, "NR_SEQUENCIA", true);
        String numeroPrescricao = StringUtil.getValor(exame, "NR_PRESCRICAO", true);

        StringBuilder bufErros = new StringBuilder();
        String erros[]         = StringUtil.getValores(exame, "DS_ERRO");
        for (String erro : erros) {

            erro = removeCData(erro);

            // "OK" entries mark success and are left out of the error text.
            if (erro.trim().equalsIgnoreCase("OK"))
                continue;

            if (bufErros.length() > 0)
                bufErros.append("\n");

            bufErros.append(erro);
        }

        String mensagemErro = bufErros.toString();
        // Any remaining DS_ERRO text makes the whole response fail, even if other entries say OK.
        if (!Funcoes.textoVazio(mensagemErro)) {

            debug("RETORNO DE ERRO");
            debug(xmlRetorno);
            debug("FIM RETORNO DE ERRO");

            // registrando o erro para exibi-lo para o usu\u00e1rio
            StringBuilder buf = new StringBuilder();
            buf.append("ERRO AO REGISTRAR RESULTADO - ");
            buf.append("PRESCRI\u00c7\u00c3O = ").append(numeroPrescricao).append(", ");
            buf.append("SEQU\u00caNCIA = ").append(sequencia).append(", ");
            buf.append("ERRO = \"").append(mensagemErro).append("\"");

            ArrayList<String> xmls = new ArrayList<String>();
            xmls.add(xmlRetorno);
            // The raw response is attached so that the rejected XML can be inspected along with
            // the error.
            throw montaExcecao(null, "processando xml de retorno de resultado", buf.toString(), null, xmls);
        }

        // Reached only when the response carries no error text.
        return alterarStatusLiberacaoInterfaceamento(xmlRetorno);
    }

    private String getValorCampo(String campoEvtevex, Map<String, Object> mapaResultado) {
        if (Funcoes.textoVazio(campoEvtevex))
            return "";

        // Keys are looked up in lower case, so the result map must hold lower-case keys. A missing
        // key returns null, while an empty field name returns "", and callers can tell the two
        // apart.
        Object valor = mapaResultado.get(campoEvtevex.toLowerCase());
        if (valor == null) {
            return null;
        }
        String valorAux = valor.toString();
        // Strips short markup tags such as <b>, </i> or <sub>. The pattern allows any single
        // character after '<', then only letters from the listed sets before '>'. Longer or other
        // tags, and tags with attributes, are left in place.
        valorAux        = valorAux.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
        valorAux        = valorAux.trim();
        return valorAux;
    }

    /**
     * Informa os dados da configura\u00e7\u00e3o para o plugin.
     * @param xml Os dados da configura\u00e7\u00e3o.
     */
    @Override
    public void setXML(String xml) {
        xmlConfiguracao = xml;
    }

    /**
     * Busca os dados de configura\u00e7\u00e3o do plugin.
     * @return Os dados da configura\u00e7\u00e3o.
     */
    @Override
    public String getXML() {
        return xmlConfiguracao;
    }

    /**
     * Indica se este plugin precisa de conex\u00e3o com o banco de dados.
     */
    @Override
    public boolean getConectarBanco() {
        return false;
    }

    /**
     * Nome do plugin de integra\u00e7\u00e3o de hospital
     * @return o nome do sistema plugado
     */
    public static String getNomeIntegracaoHospital() {
        return "Tasy";
    }

    /**
     * Edita as configura\u00e7\u00f5es do plugin.
     * @param xmlConfig O XML com os dados de configura\u00e7\u00e3o.
     * @param configurarServidor N\u00e3o implementado
     */
    @Override
    public void configurar(Window parent, String xmlConfig, boolean configurarServidor) {

        // The given XML is kept even if the dialog is cancelled. It is replaced only when the user
        // confirms.
        xmlConfiguracao = xmlConfig;
        ConfiguradorIntegracaoTasy conf = new ConfiguradorIntegracaoTasy(parent);
        conf.setXML(xmlConfig);
        conf.setVisible(true);
        if (conf.ok())
            xmlConfiguracao = conf.getXML();
    }


    /**
     * Indica se a conex\u00e3o est\u00e1 v\u00e1lida; sempre verdadeiro para este plugin.
     */
    @Override
    public boolean isConexaoOK() {
        return true;
    }

    public IntegracaoHospitalTasy(String xml) {
        xmlConfiguracao = xml;
    }

    private HashMap<Integer, ArrayList<String>> agrupaExamesPrescricao(String[] xmlExames) {

        if (xmlExames == null)
            return null;

        debug("agrupando exames - tamanho array = " + xmlExames.length);
        HashMap<Integer, ArrayList<String>> examesPrescricao = new HashMap<Integer, ArrayList<String>>();
        for (String exame : xmlExames) {
            // A prescription number that is not numeric throws NumberFormatException, which aborts
            // the whole grouping.
            Integer numeroPrescricao  = Integer.parseInt(StringUtil.getValor(exame, "NR_PRESCRICAO", true));
            ArrayList<String> exames  = examesPrescricao.get(numeroPrescricao);
            if (exames == null) {
                exames = new ArrayList<String>();
                // The first exam of a prescription is added without a duplicate check. Only later
                // exams are compared by CD_EXAME.
                exames.add(exame);
                examesPrescricao.put(numeroPrescricao, exames);
            } else if (!isExameInserido(exames, exame))
                exames.add(exame);
        }

        debug("agrupamentos gerados - " + examesPrescricao.size());

        return examesPrescricao;
    }

    private boolean isExameInserido(ArrayList<String> exames, String exame) {
        if (exames == null || Funcoes.textoVazio(exame))
            return false;

        String codExame = StringUtil.getValor(exame, "CD_EXAME", true);
        for (String auxExame : exames) {
            String auxCodExame = StringUtil.getValor(auxExame, "CD_EXAME", true);
            // Exams with an empty CD_EXAME never count as duplicates, so every such exam is kept.
            if (!Funcoes.textoVazio(auxCodExame) && !Funcoes.textoVazio(codExame) && auxCodExame.equalsIgnoreCase(codExame))
                return true;
        }

        return false;
    }

    private String formataDataHora(Date data) {

        debug("formatando data/hora");

        if (data == null)
            return "";

        debug(data.toString());

        Calendar cal = Calendar.getInstance();
        cal.setTime(data);

        int dia     = cal.get(Calendar.DAY_OF_MONTH);
        int mes     = cal.get(Calendar.MONTH);
        int ano     = cal.get(Calendar.YEAR);
        int hora    = cal.get(Calendar.HOUR_OF_DAY);
        int minuto  = cal.get(Calendar.MINUTE);
        int segundo = cal.get(Calendar.SECOND);

        String diaAux     = StringUtil.preencheString("" + dia, 2, '0', 1);
        // Calendar.MONTH is zero-based, so it is incremented first; a value of 2 becomes "03".
        // Fields are padded to two digits to give dd/MM/yyyy HH:mm:ss.
        String mesAux     = StringUtil.preencheString("" + (++mes), 2, '0', 1);
        String horaAux    = StringUtil.preencheString("" + hora, 2, '0', 1);
        String minutoAux  = StringUtil.preencheString("" + minuto, 2, '0', 1);
        String segundoAux = StringUtil.preencheString("" + segundo, 2, '0', 1);

        return diaAux + "/" + mesAux + "/" + ano + " " + horaAux + ":" + minutoAux + ":" + segundoAux;
    }

    private class DadosExameMaterial {
        String codigoExame  = null;
        Integer codigoMaterial = null;
        String situacao = null;

        public DadosExameMaterial(String codExame, Integer material, String resposta) {
            codigoExame = codExame;
            codigoMaterial = material;
            situacao = resposta;
        }

        public String getCodigoExame() {
            return codigoExame;
        }

        public Integer getCodigoMaterial() {
            return codigoMaterial;
        }

        public String getSituacao() {
            return situacao;
        }

    }

    private class TipoIdade {
        public static final String TIPO_ANO = "A";
        public static final String TIPO_MES = "M";
        public static final String TIPO_DIA = "D";
        private String tipoIdade            = null;
        private Integer quantidade          = null;

        public TipoIdade(String dataNascimento, String dataBase) {
            // A null argument throws NullPointerException. If either date is empty or cannot be
            // parsed, both the type and the quantity stay null.
            if (dataNascimento.length() > 0 && dataBase.length() > 0) {
                Date dataNascimentoAux = Funcoes.getData("dd/MM/yyyy", dataNascimento);
                Date dataBaseAux       = Funcoes.getData("dd/MM/yyyy", dataBase);
                if (dataNascimentoAux == null || dataBaseAux == null)
                    return;   //Data nao esta valida, nao eh possivel calcular a idade.
                int difAno = Funcoes.yearsBetween(dataNascimentoAux, dataBaseAux);
                int difMes = Funcoes.monthBetween(dataNascimentoAux, dataBaseAux);
                int difDia = Funcoes.daysBetween(dataNascimentoAux, dataBaseAux);
                // Years take precedence, then months, then days. A patient under one month old
                // gets type "D" with the day count.
                if (difAno > 0) {
                    quantidade = difAno;
                    tipoIdade = TIPO_ANO;
                } else if (difMes > 0) {
                    quantidade = difMes;
                    tipoIdade = TIPO_MES;
                } else {
                    quantidade = difDia;
                    tipoIdade = TIPO_DIA;
                }
            }
        }

        public String getTipoIdade() {
            return tipoIdade;
        }

        public Integer getQuantidade() {
            return quantidade;
        }
    }

    private IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves, ArrayList<String> xmls) {
        return montaExcecao(exception, nomeProcesso, mensagem, chaves, xmls, null, null);
    }

    private IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves, ArrayList<String> xmls, Integer codigoFilialLog, Long codigoLog) {
        StringBuilder buf = new StringBuilder();
        if (nomeProcesso != null)
            buf.append(nomeProcesso.toUpperCase());

        // Only the plugin's own exception contributes its message text. Any exception, of either
        // kind, is also appended below through toString().
        if (exception != null && exception instanceof IntegracaoHospitalException) {
            buf.append(" - ").append(((IntegracaoHospitalException)exception).getMensagemErro());
        }

        if (mensagem != null)
            buf.append(" - ").append(mensagem);

        if (chaves != null) {
            buf.append(" - ");
            int i = 0;
            for (String chave : chaves.keySet()) {
                // Keys follow HashMap iteration order, not insertion order.
                if (i > 0) buf.append(", ");

                Object valor = chaves.get(chave);
                buf.append(chave.toUpperCase()).append(" = ").append(valor == null ? "null" : valor.toString());

                i++;
            }
        }

        if (exception != null) {
            buf.append("\n").append(exception.toString());
            if (exception instanceof SQLException)
                buf.append("\n\u00daltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
        }

        StringBuilder xmlAux = new StringBuilder();
        if (xmls != null) {
            for (String aux : xmls) {
                // Each XML after the first is separated by a blank line.
                if (!Funcoes.textoVazio(xmlAux.toString()))
                    xmlAux.append("\n\n");
                xmlAux.append(aux);
            }
        }

        IntegracaoHospitalException novaExcecao = new IntegracaoHospitalException(exception, codigoFilialLog, codigoLog, null, buf.toString(), xmlAux.toString(), null);
        // The stack trace is copied so that the new exception points at the original failure
        // rather than at this method.
        if (exception != null)
            novaExcecao.setStackTrace(exception.getStackTrace());

        return novaExcecao;
    }

    public String getXMLAssociacao(Statement st, String tipo, String descricao) throws IntegracaoHospitalException {
        // aspas simples duplicadas para que os valores n\u00e3o alterem o comando SQL
        StringBuilder buf = new StringBuilder();
        buf.append(" select dih_configuracao as xml ");
        buf.append("   from dadosintegracaohospital ");
        // A null type or description becomes the literal text "null" in the query.
        buf.append("  where upper(dih_tipo) = upper('").append(String.valueOf(tipo).replace("'", "''")).append("') ");
        buf.append("    and trim(upper(dih_descricao)) = trim(upper('").append(String.valueOf(descricao).replace("'", "''")).append("')) ");

        try {
            ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            // Returns null when no association row matches. If several rows match, only the first
            // is used.
            if (!rs.next()) return null;
            return rs.getString("xml");
        } catch (SQLException e) {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("Tipo", tipo);
            chaves.put("Descri\u00e7\u00e3o", descricao);

            throw montaExcecao(e, "requisitando dados da associa\u00e7\u00e3o",  "N\u00e3o foi poss\u00edvel buscar os dados da associa\u00e7\u00e3o", chaves, null);
        }
    }

    /**
     * Fecha as conex\u00f5es com banco de dados
     */
    @Override
    public void fecharConexoes() {
        //Nada a fazer.
    }
}
