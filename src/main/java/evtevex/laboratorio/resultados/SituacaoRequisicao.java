package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.util.DBUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

class SituacaoRequisicao {

    //----------> Posições dos elementos no array Objeto <----------
    private static final int LANCADO = 0;
    /**
     * Indices into each datas row, matching the order in which the row is filled at load time.
     */
    private static final int CONFERIDO = 1;
    private static final int IMPRESSO = 2;
    private static final int MAPA = 3;
    private static final int SITUACAO =4;
    //-------------------------------------------------------------
    
    Object datas[][] = {};
    
    /**
     * These flags are read from the first row only, since they come from the requisition and its
     * destination and repeat on every exam row.
     */
    boolean destinoNaoImprimir, saldoDevedor, deveGuia;

    public SituacaoRequisicao(String codigoFilial, String codigoRequisicao) {
        carregarRequisicao(codigoFilial, codigoRequisicao);
    }

    public boolean existe() {
        return datas.length > 0;
    }

    public boolean todosConferidos() {
        for (Object[] data: datas) {
            // Exams in situation A are skipped, so they never hold back this answer. Example: rows
            // (no conferral date, A) and (dated, C) give true.
            if ((data[CONFERIDO] == null) && !data[SITUACAO].toString().equalsIgnoreCase("A")) {
                return false;
            }
        }
        return true;
    }

    public boolean todosLancados() {
        for (Object[] data: datas) {
            // Both A and O are skipped here. An exam without an entry date in any other situation
            // makes the answer false.
            if ((data[LANCADO] == null) && (!data[SITUACAO].toString().equalsIgnoreCase("A") && !data[SITUACAO].toString().equalsIgnoreCase("O"))) {
                return false;
            }
        }
        return true;
    }

    public boolean contemLancado() {
        for (Object[] data: datas) {
            // An entered exam in situation O does not count.
            if ((data[LANCADO] != null) && !(data[SITUACAO].toString().equalsIgnoreCase("O"))) {
                return true;
            }
        }
        return false;
    }

    public boolean todosLaudosImpressos() {
        for (Object[] data: datas) {
            if ((data[IMPRESSO] == null) && !data[SITUACAO].toString().equalsIgnoreCase("A")) {
                return false;
            }
        }
        return true;
    }
    public boolean contemLaudoImpresso(){
        for (Object[] data: datas) {
            if (data[IMPRESSO] != null) {
                return true;
            }
        }
        return false;
    }
    public boolean todosMapasImpressos() {
        for (Object[] data: datas) {
            if (data[MAPA] == null) {
                return false;
            }
        }
        return true;
    }

    public boolean contemMapaImpresso() {
        for (Object[] data: datas) {
            if (data[MAPA] != null) {
                return true;
            }
        }
        return false;
    }
    
    public boolean destinoNaoImprimir() {
        return destinoNaoImprimir;
    }
    
    public boolean saldoDevedor() {
        return saldoDevedor;
    }
    
    public boolean isDeveGuia() {
        return deveGuia;
    }

    /**
     * Null binds SQL NULL; otherwise the trimmed text is parsed as a long. Non-numeric text throws
     * NumberFormatException, which carregarRequisicao catches and logs.
     */
    private static void setCodigo(PreparedStatement ps, int indice, String valor) throws SQLException {
        if (valor == null) {
            ps.setNull(indice, Types.BIGINT);
        } else {
            ps.setLong(indice, Long.parseLong(valor.trim()));
        }
    }

    private void carregarRequisicao(String codigoFilial, String codigoRequisicao) {
        // Without a statement nothing is loaded, and datas stays empty.
        Statement st = Conexao.getStatement();
        if (st != null) {
            PreparedStatement ps = null;
            try {
                ArrayList<Object> array = new ArrayList<Object>();
                StringBuilder bui = new StringBuilder("select ");
                // Dados da requisicao
                bui.append(" (a.req_total - a.req_totpago > 0 ) as devedor, ");
                bui.append(" a.req_deveguia = true as deveguia, ");
                bui.append(" b.des_naoimprimir, ");
                // Dados da RequisicaoExames
                bui.append(" c.exr_datadigita, c.exr_dataassina, c.exr_dataimpresso, c.exr_datamapa, c.exr_situacao ");
                bui.append(" from requisicao a ");
                bui.append(" left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
                bui.append(" left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
                bui.append(" where ");
				bui.append(" a.fil_codigo = ?");
				bui.append(" and a.req_codigo = ?");
                // Requisitions with no exam rows are dropped, because the left join leaves
                // c.exr_excluido null for them and the condition rejects null.
                bui.append(" and a.req_excluida = false and c.exr_excluido = false ");
                ps = st.getConnection().prepareStatement(bui.toString());
                setCodigo(ps, 1, codigoFilial);
                setCodigo(ps, 2, codigoRequisicao);
                ResultSet res = ps.executeQuery();
                if (res.next()) {
                    this.destinoNaoImprimir = res.getBoolean("des_naoimprimir");
                    this.saldoDevedor = res.getBoolean("devedor");
                    this.deveGuia = res.getBoolean("deveguia");
                    do {

                        // Situations that DBUtil.campoNull flags are stored as an empty string,
                        // which matches none of the letters tested by the query methods.
                        array.add(new Object[]{
                            res.getObject("exr_datadigita"),
                            res.getObject("exr_dataassina"),
                            res.getObject("exr_dataimpresso"),
                            res.getObject("exr_datamapa"),
                            DBUtil.campoNull(res.getString("exr_situacao"))?"":res.getObject("exr_situacao")
                        });
                    } while (res.next());
                }
                // datas is replaced only after every row has been read, so a failure midway leaves
                // the earlier empty array in place.
                this.datas = array.toArray(new Object[array.size()][]);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "SituacaoRequisicao: 176");
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {
                        // ignora falha ao fechar
                    }
                }
            }
        }

    }
}
