/*
 * Checked exception used by the external-lab DAO and service, mostly wrapping an SQLException with
 * an optional message.
 */
package evtevex.laboratorio.cadastro.exame.externo;

import java.sql.SQLException;

public class LaboratorioExternoException extends Exception {

    public LaboratorioExternoException(SQLException e) {
        super(e);
    }

    public LaboratorioExternoException(String message, SQLException e) {
        super(message, e);
    }

    public LaboratorioExternoException(String message) {
        super(message);
    }

}
