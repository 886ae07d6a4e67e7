/*
 * Callback interface declaring one no-argument method, senhaRemovida, for implementers to run on
 * notification.
 */
package evtevex.integracao.painelsenhas;

public interface SenhaRemovidaListener {
	
	public void senhaRemovida();
	
}
