/*
 * Receives ClienteWeb's notices: user logged in elsewhere, reconnection failed, revalidation
 * refused.
 */
package evtevex.servidor;

import java.util.EventListener;
import java.util.List;

public interface ConexaoListener extends EventListener
{

	public void usuarioLogadoEmOutraEstacao(List<String> estacoes);

	public void erroAoRevalidarEstacao();

	public void erroAoRestabelecerConexao();

}
