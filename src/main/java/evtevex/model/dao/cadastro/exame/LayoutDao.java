/*
 * Reads layout records by filial and layout code, and answers two further layout questions with
 * raw queries. The getBean and getVO overloads that take only a code delegate to their
 * two-argument forms using Variaveis.filialPadrao. Those forms build a numeric where clause via
 * codigoNumerico and accept only a single matching row. buscaLayoutIdentificacaoColeta and
 * buscaModeloPadrao each open a statement from Conexao, close it in finally, and return an empty
 * string when nothing is found or an error occurs.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.util.DBUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

/**
 * Classe para operações de persistencia de layout.
 */
public class LayoutDao extends AbstractThreadDao{

	/**
	 * The filial comes from Variaveis.filialPadrao. If that value is null, the filter becomes
	 * fil_codigo = null and no layout is found.
	 */
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
	    return this.getBean(Variaveis.filialPadrao, codigo);
	}
	
	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException { 
		String where = " where fil_codigo = " + codigoNumerico(filial) + " and lay_codigo = " + codigoNumerico(codigo);

		Set layouts = load(LayoutBean.class, where);
        if(layouts == null || layouts.size() == 0 || layouts.size() > 1) {
            return null;
        }
        else {
            return (AbstractThreadBean) layouts.toArray()[0];
        }    
    }
	
    /**
     * Obtém layout por codigo.
     * 
     * @param filial number
     * @param codigo number
     * @return LayoutVO - instância de layout.
     * @throws ThreadDaoException
     */
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        String where = " where fil_codigo = " + codigoNumerico(filial) + " and lay_codigo = " + codigoNumerico(codigo);

        Set layouts = loadVO(LayoutVO.class, where);
        if(layouts == null || layouts.size() == 0 || layouts.size() > 1) {
            return null;
        }
        else {
            return (AbstractThreadVO) layouts.toArray()[0];
        }    
    }
    
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
    
        return this.getVO(Variaveis.filialPadrao, codigo);
    }

    /**
     * Método de deletar registro.
     * 
     * @see Não utilize! Não implementado!
     */
	@Deprecated
    public void delete(AbstractThreadBean bean, String filial) {
    }

    /**
     * Método de inserir registro.
     * 
     * @see Não utilize! Não implementado!
     */
	@Deprecated
    public void insert(AbstractThreadBean bean, String filial) {
    }

    /**
     * Método de alterar/atualizar registro.
     * 
     * @see Não utilize! Não implementado!
     */
	@Deprecated
    public void update(AbstractThreadBean bean, String filial) {
    }
    
    public String buscaLayoutIdentificacaoColeta(LayoutBean layout) {
        
        String retorno = "";
        Statement st = Conexao.getStatement();
        
        try {
            
            // Checking for the column first means a database without lay_identificacaocoleta
            // returns the empty string instead of raising an SQL error.
            if (DBUtil.campoExiste(st, "layout" , "lay_identificacaocoleta")) {
                
                StringBuilder buf = new StringBuilder();
                buf.append(" select lay_identificacaocoleta ");
                buf.append("   from layout ");
                buf.append("  where fil_codigo = ").append(layout.getFilial().getCodigo());
                buf.append("    and lay_codigo = ").append(layout.getCodigo());
                
                ResultSet rs = Conexao.executeQuery(st, buf);
                
                if (rs.next()) {
                    
                    // A row whose column is SQL NULL makes getString return null, so callers can
                    // receive null as well as an empty string.
                    retorno = rs.getString("lay_identificacaocoleta");
                }
            }
            
        } catch (Exception e) {
            
            // Errors are printed and swallowed, and the method then returns whatever retorno held,
            // normally the empty string.
            e.printStackTrace();
            
        } finally {
            
            Conexao.fecharStatement(st);
        }
        
        return retorno;
    }
    
    public String buscaModeloPadrao(String filial, String codigo) {
    	String retorno = "";
    	Statement st = Conexao.getStatement();
    	try {
    		StringBuilder buf = new StringBuilder();
		    // The left join keeps the layout row even without a parametros match. Because the join
		    // already requires equal lay_codigo, the case gives 'SIM' whenever a parametros row
		    // joined, and an empty string when b.lay_codigo is null.
		    buf.append(" select a.lay_codigo, (case when a.lay_codigo = b.lay_codigo then upper('Sim') else '' end) as layoutpadrao from layout a left join parametros b on a.lay_codigo = b.lay_codigo  ");
		    buf.append(" where a.fil_codigo = ").append(codigoNumerico(filial));
		    buf.append(" and a.lay_codigo = ").append(codigoNumerico(codigo));
		    ResultSet rs =  Conexao.executeQuery(st, buf.toString());
			if(rs.next()){
				// Only the first row is read, so several matching parametros rows still yield a
				// single answer.
				retorno = rs.getString("layoutpadrao");
			} 
    	}catch (Exception e) {
    		e.printStackTrace();
    	}finally{
    		Conexao.fecharStatement(st);
    	}
    
		return retorno;
	}

	/**
	 * Turns a code string into a bare numeric literal: " 4 " becomes "4", and null becomes the
	 * literal null. Non-numeric text throws NumberFormatException, which getBean and getVO let
	 * escape, while buscaModeloPadrao catches it and prints it.
	 */
	private static String codigoNumerico(String valor) {
		return valor == null ? "null" : String.valueOf(Long.parseLong(valor.trim()));
	}

}
