package evtevex.model.dao.resultados;

import evtevex.comum.Conexao;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.model.vo.resultado.RequisicaoPaginasImpressasVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/** Esta classe apenas conterá as instruções SQL do registro da impressão 
 */
public class RequisicaoPaginasImpressasDAO {
	
	/**
	 * O DAO deve apenas gravar o vo no banco de dados.
	 * @param reqPaginasImpressasVO
	 */
	public void registraImpressao(RequisicaoPaginasImpressasVO reqPaginasImpressasVO) throws SQLException{
		registraImpressao(reqPaginasImpressasVO, Conexao.getStatement(), false);
		Conexao.arquivaSQL();
	}
	/**
	 * O DAO deve apenas gravar o vo no banco de dados.	
	 * @param reqPaginasImpressasVO
	 * @param st
	 * @param isColetaWeb executa direto no statement, sem passar pela Conexao
	 * @throws SQLException
	 */
	public void registraImpressao(RequisicaoPaginasImpressasVO reqPaginasImpressasVO, Statement st, boolean isColetaWeb) throws SQLException{
		StringBuilder buf = new StringBuilder();
		
		buf.append(" INSERT INTO requisicaopaginasimpressas (fil_codigo, req_codigo, usr_codigo, rpi_datahora, rpi_qtdepaginas) values ( ");
		buf.append(reqPaginasImpressasVO.getFilCodigo() ).append(", ").append(reqPaginasImpressasVO.getReqCodigo());
		buf.append(", ").append(StringUtil.textoDBEscape(String.valueOf(reqPaginasImpressasVO.getUsrCodigo()))).append(", '").append(reqPaginasImpressasVO.getDataHora()).append("', ").append(reqPaginasImpressasVO.getQtdePaginas()).append(" ) ");
		
		if(isColetaWeb){
			st.executeUpdate(buf.toString());
		}else {
			Conexao.execute(reqPaginasImpressasVO.getFilCodigo(), st, buf.toString());
		}
	}
	/**
	 * Recebe como parâmetros a filial, o usuário, a data de e a data até, que são critérios opicionais.
	 * Este método deve trabalhar com a utilização desses campos, para realizar a query, para assim cumprir o seu papel.
	 * @param filCodigo (OBRIGATÓRIO)
	 * @param usuarios (opicional) 
	 * @param dataInicial (opicional, mas qunado for fornecida esta aconselha-se passar também a final)
	 * @param dataFinal (opicional, mas qunado for fornecida esta aconselha-se passar também a inicial)
	 * @return a soma das páginas impressas
	 */
	public int getQtdePaginasImpressa(String filCodigo, String[] usuarios, String dataInicial, String dataFinal, String reqCodigo, Statement st) throws SQLException{
		dataInicial = verificaData(dataInicial);
		dataFinal = verificaData(dataFinal);
		
		StringBuilder buf = new StringBuilder();
		ValorIn users = null;
		int qtdePaginasImpressas=0;

		if (contemUsuarios(usuarios)){
			users = new ValorIn(usuarios);
		}
	
		buf.append(" select SUM(rpi_qtdepaginas) as qtdePaginasImpressas from requisicaopaginasimpressas ");
		buf.append(" where fil_codigo = ").append(filCodigo);
		buf.append("   and req_codigo = ").append(reqCodigo);
		if (contemUsuarios(usuarios)){
			buf.append("   and usr_codigo in (").append(users.toString()).append(")");
		}
		buf.append("   and rpi_datahora >= '").append( Funcoes.formataData("yyyy/MM/dd", dataInicial) ).append(" 00:00'");
		buf.append("   and rpi_datahora <= '").append( Funcoes.formataData("yyyy/MM/dd", dataFinal) ).append(" 23:59'");
		
				
		ResultSet rs = st.executeQuery(buf.toString());
		if(rs.next()){
			qtdePaginasImpressas = rs.getInt("qtdePaginasImpressas"); 
		}
		return qtdePaginasImpressas;
	}

	private String verificaData(String data){
		if(Funcoes.textoVazio(data)){
			 data = Funcoes.formataData( new Date() );
		}
		return data;
	}
	
	private boolean contemUsuarios(String[] usuarios) {
		return usuarios != null;
	}
}
