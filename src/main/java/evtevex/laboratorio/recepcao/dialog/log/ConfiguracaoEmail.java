/*
 * Reads the e-mail sending configuration stored as text for a branch or collection post, looked up
 * by branch code over the e-mail connection. getXml returns null when no row matches or when the
 * query fails; on failure it first shows the error to the user.
 */
package evtevex.laboratorio.recepcao.dialog.log;

import evtevex.comum.ConexaoEmail;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ConfiguracaoEmail 
{
	public static String getXml(String codigoFilial)
	{
		StringBuilder buf = new StringBuilder();
		buf.append(" select fil_configuracaoemail as xml ");
		buf.append("   from filiais_postocoleta ");
		buf.append("  where fil_codigo = ? ");
		
		try 
		{
			PreparedStatement ps = ConexaoEmail.getStatement().getConnection().prepareStatement(buf.toString());
			try
			{
				ps.setString(1, codigoFilial);
				ResultSet rs = ps.executeQuery();
				if(!rs.next())
					return null;
				
				return rs.getString("xml");
			}
			finally
			{
				// Closing in finally releases the statement on both return paths and when the
				// query throws.
				ps.close();
			}
		} 
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel buscar as configura\u00e7\u00f5es de envio de e-mail.\n" + e.getMessage(), e.getStackTrace());
		}
		return null;
	}
}
