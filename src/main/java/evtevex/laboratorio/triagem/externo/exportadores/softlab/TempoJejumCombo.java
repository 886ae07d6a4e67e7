/*
 * Loads the SoftLab fasting types stored for a branch and external lab, sorted by description, for
 * use as choices of the fasting field. Errors never propagate: the method returns whatever it has
 * read so far, which may be empty.
 */
package evtevex.laboratorio.triagem.externo.exportadores.softlab;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.softlab.ExameSoftlabTipoJejum;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Tipos de jejum do SoftLab importados para o laboratório externo (tabela
 * examessoftlabtipojejum), usados como opções do campo Jejum.
 */
public class TempoJejumCombo {

	public static List<ExameSoftlabTipoJejum> getJejumSoftlab(String filial, String codLab, boolean isWeb, Statement st) {
		List<ExameSoftlabTipoJejum> tempos = new ArrayList<ExameSoftlabTipoJejum>();
		String sql = "select fil_codigo, lae_codigo, sfj_codjejum, sfj_descricaojejum from examessoftlabtipojejum "
				+ " where fil_codigo = ? and lae_codigo = ? order by sfj_descricaojejum";
		try (PreparedStatement ps = st.getConnection().prepareStatement(sql)) {
			// Both codes are trimmed and parsed to int; a non-numeric value lands in the catch
			// below.
			ps.setInt(1, Integer.parseInt(filial.trim()));
			ps.setInt(2, Integer.parseInt(codLab.trim()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				tempos.add(ExameSoftlabTipoJejum.fromResultSet(rs));
			}
		} catch (SQLException | NumberFormatException e) {
			// Outside the web the error is shown in a dialog; on the web it is swallowed and only
			// the list's contents reflect it.
			if (!isWeb) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os tipos de jejum do SoftLab.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		// Never null; rows read before an error are kept.
		return tempos;
	}
}
