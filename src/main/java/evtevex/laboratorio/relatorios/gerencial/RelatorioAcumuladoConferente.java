package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Report of exam and requisition totals per conferente (usuário que conferiu o resultado),
 * optionally broken down by day: the digitador's report over usr_codassina and
 * exr_dataassina (the check, as the results printing reads it), under its own module codes. The filter values go into the queries as
 * parameters.
 */
public class RelatorioAcumuladoConferente extends RelatorioAcumuladoDigitador {

    private final List<String> parametros = new ArrayList<String>();

    public RelatorioAcumuladoConferente(final int tipoRelatorio) {
        super(tipoRelatorio);
    }

    @Override
    protected String getUsuario() {
        return "Conferente";
    }

    @Override
    protected String getColunaUsuario() {
        return "usr_codassina";
    }

    @Override
    protected String getColunaData() {
        return "exr_dataassina";
    }

    @Override
    protected long moduloAcesso(int tipoRelatorio) {
        return getModuloAcesso(tipoRelatorio);
    }

    @Override
    protected long moduloConfigurar(int tipoRelatorio) {
        return getModuloConfigurar(tipoRelatorio);
    }

    /**
     * Guarda o valor para a próxima consulta e devolve o marcador do PreparedStatement.
     */
    @Override
    protected String literal(String valor) {
        parametros.add(valor);
        return "?";
    }

    /**
     * Executa a consulta com os valores guardados; o tipo de cada valor é resolvido pelo banco
     * (datas, horas e códigos vão como texto). O PreparedStatement fecha com o seu ResultSet.
     */
    @Override
    protected ResultSet consulta(Statement st, String sql) throws SQLException {
        List<String> valores = new ArrayList<String>(parametros);
        parametros.clear();
        PreparedStatement ps = Conexao.getPreparedStatement(sql);
        for (int i = 0; i < valores.size(); i++) {
            ps.setObject(i + 1, valores.get(i), Types.OTHER);
        }
        ps.closeOnCompletion();
        return Conexao.executeQuery(ps);
    }

    /**
     * Any type other than TIPO_NAO_DETALHAR gets the detailed code. Long.parseLong drops the
     * leading zero, so the values are 880301000 and 880301002.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if ( tipoRelatorio == TIPO_NAO_DETALHAR ) {
            return Long.parseLong("0880301000");
        }

        return Long.parseLong("0880301002");
    }

    /**
     * In detailed mode, configuring and access share one code. In summary mode they differ
     * (880301001 here against 880301000 for access).
     */
    public static long getModuloConfigurar(int tipoRelatorio) {
        if ( tipoRelatorio == TIPO_NAO_DETALHAR ) {
            return Long.parseLong("0880301001");
        }

        return Long.parseLong("0880301002");
    }

}
