/*
 * Checks whether any requisition in a comma-separated list, within one filial, is flagged urgent.
 * The single static method builds an IN clause with one placeholder per listed code. It binds the
 * filial and the trimmed codes as numeric values and returns true when the query finds at least
 * one row.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

public class ExportacaoParaAlvaroService {

    public static boolean isRequisicaoUrgente(String filialCodigo, String requisicaoCodigo, String exameCodigo, String materialCodigo, Statement st) {
        boolean urgenteRequisicao = false;
        try {
            String[] requisicoes = requisicaoCodigo.split(",");
            StringBuilder bui = new StringBuilder("select req_codigo from requisicao ");
            bui.append(" where fil_codigo = ?");
            bui.append(" and req_codigo in ( ");
            // For "12, 15" this produces "in ( ?, ?)": the filial takes parameter 1 and the two
            // codes take parameters 2 and 3.
            for (int i = 0; i < requisicoes.length; i++) {
                bui.append((i > 0) ? ", ?" : "?");
            }
            bui.append(")");
            bui.append(" and req_urgente is true ");
            try (PreparedStatement ps = st.getConnection().prepareStatement(bui.toString())) {
                ps.setObject(1, filialCodigo, Types.NUMERIC);
                for (int i = 0; i < requisicoes.length; i++) {
                    ps.setObject(i + 2, requisicoes[i].trim(), Types.NUMERIC);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        urgenteRequisicao = true;
                    } else {
                        urgenteRequisicao = false;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaAlvaroService: 31");
        }
        return urgenteRequisicao;
    }
}
