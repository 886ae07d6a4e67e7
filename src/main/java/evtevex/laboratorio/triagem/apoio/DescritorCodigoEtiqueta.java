/*
 * Decodes a numeric tube label into branch (filial), requisition and tube numbers. When the label
 * matches a supported-lab record in the database, it also keeps the label's own branch and
 * requisition as filialApoio and requisicaoApoiado and takes the real values from the database.
 * getDescritor picks a subclass by the label's shape, and each subclass constructor slices the
 * code using the digit counts in ParametrosGerais. Each constructor then calls
 * buscaEtiquetaEvtevex, and a non-empty "filial,requisicao,tubo" answer replaces the sliced
 * values. getDescritor finally drops the descriptor when TuboDao.contemCadastro rejects it, so
 * callers receive either a registered tube or null.
 */
package evtevex.laboratorio.triagem.apoio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Decodificador de etiquetas. As etiquetas são especializadas na mesma ordem
 * de importancia dos respectivos dados.
 */
public abstract class DescritorCodigoEtiqueta {

    /**
     * Raw label text, never null after construction; equals and hashCode depend on it alone. The
     * other fields start null and are set by the subclass constructors.
     */
    public String codigo;
    public String filial;
    public String requisicao;
    public String tubo;
    public String filialApoio;
    public String requisicaoApoiado;

    /**
     * Retorna a etiqueta correspondente ao código passado. Existem varios
     * modelos de código, descritos pelas classes concretas desta classe
     * abstrata. Não existe um método formal que identifique a etiqueta se ela
     * está baseada em 12 ou 10 dígitos, ou padrão Evtevex, porém se o método não
     * conseguir encontrar os dados da requisição ele retorna null.
     * @param codigo Código da etiqueta a ser descodificado.
     * @return Um objeto <code>DescritorCodigoEtiqueta</code> ou null se não
     * encontrar a requisição.
     */
    public static DescritorCodigoEtiqueta getDescritor(String codigo) {
        DescritorCodigoEtiqueta descritorCodigoEtiqueta = null;
        // With 2 branch, 7 requisition and 3 tube digits this is 12, the length a variable-layout
        // label must have.
        int quantidadeDigitos = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

        // If any configured count is zero, every label yields null, because slicing by a zero
        // width would give empty parts.
        if (ParametrosGerais.getDigitosTuboFilial() == 0 || ParametrosGerais.getDigitosTuboRequisicao() == 0 || ParametrosGerais.getDigitosTuboTubo() == 0) {
            descritorCodigoEtiqueta = null;
        } else if (codigo != null && codigo.matches("\\d{12}")) {
            descritorCodigoEtiqueta = new DescritorCodigoEtiqueta.DescritorCodigoDozeDigitos(codigo);
        } else if (codigo != null && codigo.matches("\\d{10}")) {
            descritorCodigoEtiqueta = new DescritorCodigoEtiqueta.DescritorCodigoDezDigitos(codigo);
        } else if (codigo != null && codigo.matches("\\d{".concat(Funcoes.preencheZero(quantidadeDigitos, 2)).concat("}"))) {
            descritorCodigoEtiqueta = new DescritorCodigoVarDigitos(codigo);
        }
        // The registration check applies only when a tube number was extracted; a descriptor with
        // a null or empty tube is returned unchecked.
        if (descritorCodigoEtiqueta != null
                && descritorCodigoEtiqueta.getTubo() != null
                && !Funcoes.textoVazio(descritorCodigoEtiqueta.getTubo())) {
            new TuboDao();
            // contemCadastro receives the whole descriptor, so any database override made in the
            // constructor is what gets checked.
            if (!TuboDao.contemCadastro(descritorCodigoEtiqueta)) {
                descritorCodigoEtiqueta = null;
            }
        }
        return descritorCodigoEtiqueta;
    }

    /**
     * Verifica se a filial pertence ao laboratorio.
     */
    public boolean isFilialEvtevex(String filial) {
        // Returns true only for a numeric branch code not above the highest fil_codigo in
        // filiais_postocoleta. Empty or non-numeric input, an empty result, a larger code, or any
        // exception gives false.
        if (Funcoes.textoVazio(filial) || !Funcoes.isNumeric(filial)) {
            return false;
        }

        int codMaxFilial = 0;

        String sql = "select max(fil_codigo) as codigofilial from filiais_postocoleta";

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
                if (!rs.next()) {
                    return false;
                }
                // If the table has no rows, max() returns SQL NULL and getInt reads it as 0, so
                // every positive branch then fails the next test.
                codMaxFilial = rs.getInt("codigofilial");
                if (Integer.parseInt(filial) > codMaxFilial) {
                    return false;
                }

        } catch (Exception e) {
            // Parse failures (for example, a numeric string too large for int) also land here: the
            // error dialog is shown and false is returned.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível obter dados da filial.\n"
                    + e.getMessage(), e.getStackTrace());
            return false;
        } finally {
            Conexao.fecharStatement(st);
        }
        return true;
    }

    /**
     * Looks for the label as a supported-lab code and returns "filial,requisicao,rec_kodigo" from
     * examerequisicaorecipiente, or null. It first tries examerequisicao.exr_codigoapoiado and
     * follows that exam's branch, requisition, exam and material to the recipient row. Otherwise
     * it matches examerequisicaorecipiente.ere_codigoapoiado directly. With several matches, the
     * ORDER BY makes the first row win.
     */
    public String buscaEtiquetaEvtevex(String etiqueta) {
        if (Funcoes.textoVazio(etiqueta) || !Funcoes.isNumeric(etiqueta)) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        buf.append("select a.fil_codigo, a.req_codigo, exa_codigo, mco_codigo from examerequisicao a ");
        //Consultando examerequisicao
        buf.append(" where a.exr_codigoapoiado = '").append(etiqueta).append("'");
        buf.append(" order by a.fil_codigo, a.req_codigo ");
        String sql1 = buf.toString();
        buf.setLength(0);
        buf.append("select a.fil_codigo, a.req_codigo, a.rec_kodigo from examerequisicaorecipiente a ");
        //Consultando examerequisicaorecipiente caso não encontre uma linha em examerequisicao
        String sql2 = buf.toString();

        Statement st = Conexao.getStatement();
        try {
            // Databases lacking the exr_codigoapoiado column get null before any query runs.
            if (!DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado")) {
                return null;
            }
            ResultSet rs = st.executeQuery(sql1);
            ResultSet rs2 = null;
            // All four values are read from rs while building the second query, before st runs it
            // again; executing on the same Statement closes rs.
            if (rs.next()) {
                StringBuilder buf2 = new StringBuilder(sql2.toString());
                buf2.append(" where a.fil_codigo = ").append(rs.getString("fil_codigo"));
                buf2.append(" and a.req_codigo = ").append(rs.getString("req_codigo"));
                buf2.append(" and a.exa_codigo = '").append(rs.getString("exa_codigo")).append("'");
                buf2.append(" and a.mco_codigo = ").append(rs.getString("mco_codigo"));
                buf2.append(" order by a.fil_codigo, a.req_codigo ");
                rs2 = st.executeQuery(buf2.toString());
            } else {
                StringBuilder buf2 = new StringBuilder(sql2.toString());
                buf2.append(" where a.ere_codigoapoiado = '").append(etiqueta).append("' order by req_codigo ");
                rs2 = st.executeQuery(buf2.toString());
            }
            if (rs2 == null || !rs2.next()) {
                return null;
            }
            // The subclass constructors split this on commas and expect exactly three parts in
            // this order.
            return rs2.getString("fil_codigo") + "," + rs2.getString("req_codigo") + "," +
                    rs2.getString("rec_kodigo");
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível obter dados dos exames.\n"
                    + e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
        return null;
    }

    public DescritorCodigoEtiqueta(String codigo) {
        // A null label becomes "" so equals and hashCode never fail on codigo.
        this.codigo = codigo == null ? "" : codigo;
    }

    public String getFilial() {
        return filial;
    }

    public String getFilialApoio() {
        return filialApoio;
    }

    public String getRequisicaoApoiado() {
        return requisicaoApoiado;
    }

    public String getRequisicao() {
        return requisicao;
    }

    public String getTubo() {
        return tubo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DescritorCodigoEtiqueta && ((DescritorCodigoEtiqueta) obj).codigo.equals(codigo);
    }

    @Override
    public int hashCode() {
        // The hash sums character codes, so "12" gives 49+50=99, and reordered labels share a
        // hash, which stays consistent with equals.
        int hash = 0;
        for (char c : codigo.toCharArray()) {
            hash += c;
        }
        return hash;
    }

    /**
     * These three methods rebuild fixed-width parts with Funcoes.preencheZero, using the same
     * configured counts that sliced the label.
     */
    public String getTuboPreenchido() {
        return Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
    }

    public String getRequisicaoPreenchida() {
        return Funcoes.preencheZero(requisicao, ParametrosGerais.getDigitosTuboRequisicao());
    }

    public String getFilialDoPreenchida() {
        return Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial());
    }

    /**
     * The constructor assumes the configured counts fit in 12 characters; the database lookup runs
     * only when the label really has 12 digits.
     */
    private static class DescritorCodigoDozeDigitos extends DescritorCodigoEtiqueta {

        public DescritorCodigoDozeDigitos(String etiqueta) {
            super(etiqueta);
            if (codigo.matches("\\d{12}")) {
                filial = StringUtil.removeZerosEsquerda(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()));
                requisicao = StringUtil.removeZerosEsquerda(codigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial()));
                // The tube is taken from the end of the label, independent of the other two
                // slices. With counts 2/6/3 on 12 digits, the character at index 8 belongs to no
                // part.
                tubo = StringUtil.removeZerosEsquerda(codigo.substring(codigo.length() - ParametrosGerais.getDigitosTuboTubo()));
                String novaEtiqueta;
                novaEtiqueta = buscaEtiquetaEvtevex(etiqueta);
                if (!Funcoes.textoVazio(novaEtiqueta)) {
                    // requisicaoApoiado spans from the end of the branch to the start of the tube,
                    // so it can be wider than the requisicao slice above: with counts 2/6/3 it
                    // covers indexes 2 to 8.
                    filialApoio = StringUtil.removeZerosEsquerda(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()));
                    requisicaoApoiado = StringUtil.removeZerosEsquerda(codigo.substring(ParametrosGerais.getDigitosTuboFilial(), codigo.length() - ParametrosGerais.getDigitosTuboTubo()));
                    filial = novaEtiqueta.split(",")[0];
                    requisicao = novaEtiqueta.split(",")[1];
                    tubo = novaEtiqueta.split(",")[2];
                }
            }
        }
    }

    private static class DescritorCodigoDezDigitos extends DescritorCodigoEtiqueta {

        /**
         * Slicing happens only for exactly 10 digits. The database lookup below runs regardless,
         * so a match on other input would still slice codigo for the supported-lab fields.
         */
        public DescritorCodigoDezDigitos(String etiqueta) {
            super(etiqueta);
            if (codigo.matches("\\d{10}")) {
                filial = StringUtil.removeZerosEsquerda(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()));
                requisicao = StringUtil.removeZerosEsquerda(codigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial()));
                tubo = StringUtil.removeZerosEsquerda(codigo.substring(codigo.length() - ParametrosGerais.getDigitosTuboTubo()));
            }

            String novaEtiqueta;
            novaEtiqueta = buscaEtiquetaEvtevex(etiqueta);
            if (!Funcoes.textoVazio(novaEtiqueta) ) {
                filialApoio = StringUtil.removeZerosEsquerda(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()));
                requisicaoApoiado = StringUtil.removeZerosEsquerda(codigo.substring(ParametrosGerais.getDigitosTuboFilial(), codigo.length() - ParametrosGerais.getDigitosTuboTubo()));
                filial = novaEtiqueta.split(",")[0];
                requisicao = novaEtiqueta.split(",")[1];
                tubo = novaEtiqueta.split(",")[2];
            }
        }
    }

    private static class DescritorCodigoVarDigitos extends DescritorCodigoEtiqueta {

        public DescritorCodigoVarDigitos(String etiqueta) {
            super(etiqueta);
            // This class does no length check of its own; it relies on getDescritor having matched
            // exactly the configured total of digits.
            filial = StringUtil.removeZerosEsquerda(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()));
            requisicao = StringUtil.removeZerosEsquerda(codigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial()));
            tubo = StringUtil.removeZerosEsquerda(codigo.substring(codigo.length() - ParametrosGerais.getDigitosTuboTubo()));

            String novaEtiqueta;
            novaEtiqueta = buscaEtiquetaEvtevex(etiqueta);
            if (!Funcoes.textoVazio(novaEtiqueta) ) {
                filialApoio = StringUtil.removeZerosEsquerda(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()));
                requisicaoApoiado = StringUtil.removeZerosEsquerda(codigo.substring(ParametrosGerais.getDigitosTuboFilial(), codigo.length() - ParametrosGerais.getDigitosTuboTubo()));
                filial = novaEtiqueta.split(",")[0];
                requisicao = novaEtiqueta.split(",")[1];
                tubo = novaEtiqueta.split(",")[2];
            }
        }
    }
}
