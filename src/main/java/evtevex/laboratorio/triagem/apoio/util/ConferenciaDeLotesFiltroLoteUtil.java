/*
 * Lists support lots for the default branch, using an SQL query over loteapoio joined to
 * convenios. The query is narrowed by optional lot codes, convenio codes, date and time bounds
 * read from text fields, and an optional exclusion of lots already received. Each row becomes a
 * Registro with a false selection flag and its timestamps rewritten as dd/MM/yyyy HH:mm:ss text. A
 * row is kept only if ConferenciaDeLotesUtil reports both labels and requisitions for its lot.
 */
package evtevex.laboratorio.triagem.apoio.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoLote;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConferenciaDeLotesFiltroLoteUtil {

    /**
     * Key under which every returned Registro carries a boolean, always initialised to false here.
     */
    private static final String SELECIONADO = "selecionado";

    /**
     * A null array skips its filter, but every text field must be non-null because getText is
     * called on each. Exceptions from the query or the per-lot checks propagate to the caller.
     */
    public static List<Registro> pesquisarLotes(String[] lotes, String[] convenios, TTextField txtDataInicial, TTextField txtDataFinal, TTextField txtHoraInicial, TTextField txtHoraFinal, boolean checkApresentarLotesRecebidos) throws Exception {
        String filtros = "select a.fil_codigo, a.lot_codigo, a.con_codigo, a.lot_datahora, a.lot_datahoratriagem, " + "b.con_fantasia from loteapoio a  " +
                "inner join convenios b on a.con_codigo = b.con_codigo and b.fil_codigo = a.fil_codigo  " +
                "where a.fil_codigo = " + Variaveis.filialPadrao;
        if (lotes != null) {
            // Codes are joined with ", " and inserted unquoted, so {"12","15"} gives " and
            // a.lot_codigo in (12, 15)"; an empty array leaves aux empty and adds no filter.
            String aux = "";
            for (int i = 0; lotes != null && i < lotes.length; i++) {
                if (aux.length() > 0) {
                    aux += ", " + lotes[i];
                } else {
                    aux = lotes[i];
                }
            }
            if (!Funcoes.textoVazio(aux)) {
                filtros = filtros.concat(" and a.lot_codigo in (").concat(aux).concat(")");
            }
        }
        if (convenios != null) {
            String aux = "";
            for (int i = 0; convenios != null && i < convenios.length; i++) {
                if (aux.length() > 0) {
                    aux += ", " + convenios[i];
                } else {
                    aux = convenios[i];
                }
            }
            if (!Funcoes.textoVazio(aux)) {
                filtros = filtros.concat(" and a.con_codigo in (").concat(aux).concat(")");
            }
        }
        // Date bounds compare only the date part of lot_datahora, after the text is reformatted to
        // yyyy-MM-dd; empty or invalid text skips the bound.
        if (!txtDataInicial.getText().isEmpty() && Funcoes.verificaData(txtDataInicial.getText())) {
            filtros = filtros.concat(" and CAST(a.lot_datahora AS DATE) >= '").concat(Funcoes.formataData("yyyy-MM-dd", txtDataInicial.getText())).concat("'");
        }
        if (!txtDataFinal.getText().isEmpty() && Funcoes.verificaData(txtDataFinal.getText())) {
            filtros = filtros.concat(" and CAST(a.lot_datahora AS DATE) <= '").concat(Funcoes.formataData("yyyy-MM-dd", txtDataFinal.getText())).concat("'");
        }
        // Time bounds compare only the time of day, independently of the date bounds, and the
        // field text is used unchanged.
        if (!txtHoraInicial.getText().isEmpty() && Funcoes.verificaHora(txtHoraInicial.getText())) {
            filtros = filtros.concat(" and CAST(a.lot_datahora AS TIME) >= '").concat(txtHoraInicial.getText()).concat("'");
        }
        if (!txtHoraFinal.getText().isEmpty() && Funcoes.verificaHora(txtHoraFinal.getText())) {
            filtros = filtros.concat(" and CAST(a.lot_datahora AS TIME) <= '").concat(txtHoraFinal.getText()).concat("'");
        }
        // Unless received lots are requested, only lots with no lot_datarecebeucaixa value are
        // returned.
        if (!checkApresentarLotesRecebidos) {
            filtros = filtros.concat(" and a.lot_datarecebeucaixa is null ");
        }
        String SQL = "";
        Statement st = Conexao.getStatement();
        List<Registro> registros = new ArrayList<>();
        ResultSet res = Conexao.executeQuery(st, SQL = filtros.toString());
        // The if/do-while pair visits every row once; an empty result returns an empty list.
        if (res.next()) {
            do {

                Registro reg = new Registro(res);
                reg.setValor(SELECIONADO, false);
                // A null timestamp becomes an empty string, and the raw value in the Registro is
                // replaced by the formatted text.
                String dataHora = null != res.getTimestamp("lot_datahora") ? new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(res.getTimestamp("lot_datahora")) : "";
                reg.setValor("lot_datahora", dataHora);
                String dataHoraTriagem = null != res.getTimestamp("lot_datahoratriagem") ? new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(res.getTimestamp("lot_datahoratriagem")) : "";
                reg.setValor("lot_datahoratriagem", dataHoraTriagem);

                // só entram lotes que tenham etiquetas e requisições
                DescritorCodigoLote dcl = new DescritorCodigoLote(res.getString("fil_codigo"), res.getString("lot_codigo"), res.getString("con_codigo"));
                // Both checks run for every row, so rows whose lot lacks labels or requisitions
                // are dropped and the list can be shorter than the result set.
                if (ConferenciaDeLotesUtil.loteContemEtiquetas(dcl) && ConferenciaDeLotesUtil.loteContemRequisicoes(dcl)) {
                    registros.add(reg);
                }
            } while (res.next());

        }
        return registros;
    }

}
