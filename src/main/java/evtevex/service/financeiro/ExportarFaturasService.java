/*
 * Service wrapping one ExportarFaturasDao. consultaFaturas passes the branch and convenio id
 * arrays, the ordering, the date range and the due-date and resend flags straight to getBean, and
 * atualizarDataArquivo forwards one fatura for its file-date update.
 */
package evtevex.service.financeiro;

import evtevex.model.dao.financeiro.ExportarFaturasDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.financeiro.ExportarFaturasVO;

import java.sql.SQLException;
import java.util.ArrayList;

public class ExportarFaturasService {

	private ExportarFaturasDao dao = new ExportarFaturasDao();

	public ArrayList<ExportarFaturasVO> consultaFaturas(Integer[] filiais, Integer[] convenios, String ordem,
			String dataInicio, String dataFim, boolean filtrarPorVencimento, 
			boolean reenviarArquivo) throws ThreadDaoException {
		return dao.getBean(filiais, convenios, ordem, dataInicio, dataFim, filtrarPorVencimento, reenviarArquivo);
	}

	public void atualizarDataArquivo(ExportarFaturasVO fat) throws SQLException {
		dao.atualizarDataArquivo(fat);
	}

}
