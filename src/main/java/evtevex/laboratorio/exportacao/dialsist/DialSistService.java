/*
 * Exposes the DialSist export queries and the export stamp. Each call creates a new DialSistDao
 * and passes its arguments through unchanged, so no state is kept between calls. Exceptions from
 * the DAO reach the caller as they are, except in getXmlResultado, which returns "" on SQL errors.
 */
package evtevex.laboratorio.exportacao.dialsist;

import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.util.ArrayList;

public class DialSistService
{
	public ArrayList<Registro> consultaRequisicoes(String[] itemColeta, String[] itemConvenio, String[] itemDestino, String[] itemExame, String dataInicial, String dataFinal) throws SQLException
	{
		return new DialSistDao().consultaRequisicoes(itemColeta, itemConvenio, itemDestino, itemExame, dataInicial, dataFinal);
	}
	
	public ArrayList<Registro> pegaExamesRequisicao(String requisicao, String[] itemExame) throws Exception
	{
		return new DialSistDao().pegaExamesRequisicao(requisicao, itemExame);
	}
	
	public String getXmlResultado(String requisicao, String exame, int materialColetado)
	{
		return new DialSistDao().getXmlResultado(requisicao, exame, materialColetado);
	}
	
	public void atualizaExportacaoDialSist(Registro re, String requisicao) throws SQLException
	{
		new DialSistDao().atualizaExportacaoDialSist(re, requisicao);
	}
}
