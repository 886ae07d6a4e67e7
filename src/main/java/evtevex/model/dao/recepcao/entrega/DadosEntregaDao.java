/*
 * Records the delivery of exam results. For every entry in a ListaEntregas, it updates the
 * matching examerequisicao row and sets its situation to 'E'. The row is found by the list's
 * branch plus the entry's request, exam and material codes, and the update stores who delivered
 * it, to whom and when. Instances come only from criar, because the constructor is private.
 */
package evtevex.model.dao.recepcao.entrega;

import evtevex.comum.Conexao;
import evtevex.laboratorio.recepcao.util.DadosEntrega;
import evtevex.laboratorio.recepcao.util.ListaEntregas;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;

public class DadosEntregaDao {

    private DadosEntregaDao() {
    }

    public void salvarDadosEntregas(ListaEntregas entregasRealizadas) throws SQLException {
        Iterator<DadosEntrega> entregas = entregasRealizadas.getIterator();
        String update;
        PreparedStatement pr;
        DadosEntrega entrega;
        Integer filial = entregasRealizadas.getFilial();

        while (entregas.hasNext()) {
            entrega = entregas.next();
            update = "update examerequisicao set "
                     + "usr_codentrega = ? , "
                     + "exr_entrpara\t= ? , "
                     + "exr_dataentreguerst = ?, "
                     + "exr_situacao = 'E' "
                     + " where fil_codigo = ? and req_codigo = ? and exa_codigo = ? and mco_codigo = ?";

            //objeto para executar o Update
            pr = Conexao.getPreparedStatement(update);
            // Each row gets its own prepared statement, which is closed in finally even when
            // executeUpdate throws. The exception then ends the loop, and this method does nothing
            // to undo rows already updated.
            try {

            //coloca os parâmetros
            pr.setString(1, entrega.getUsuarioEntrega());
            pr.setString(2, entrega.getEntreguePara());
            pr.setTimestamp(3, createTimestamp(entrega.getDataHora()));
            pr.setInt(4, filial);
            pr.setInt(5, entrega.getCodigoRequisicao());
            pr.setString(6, entrega.getCodigoExame());
            pr.setInt(7, entrega.getCodigoMaterial());

            pr.executeUpdate();
            } finally {
                pr.close();
            }

        }
    }

    /**
     * Keeps the millisecond value of the java.util.Date unchanged. A null date throws
     * NullPointerException at getTime.
     */
    public Timestamp createTimestamp(Date date) {
        long time = date.getTime();
        return new Timestamp(time);
    }

    public static DadosEntregaDao criar() {
        return new DadosEntregaDao();
    }
}
