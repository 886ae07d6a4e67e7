/*
 * Background fade for disabled menu entries: it disables each one, then lowers their alpha in 0.05
 * steps from 1.0 until it is no longer above 0.2 or the thread is interrupted.
 */
package evtevex.util.menu;

class ThreadDesabilita extends Thread {
	private Habilita[] itens;
	private boolean parar = false;
	public ThreadDesabilita(Habilita[] itens){
		super("Desabilita - Thread");
		this.itens= itens;
		setPriority(MIN_PRIORITY);
	}	
	public void run(){
		if (itens != null){
			try {
				for (Habilita item : itens){
					item.setHabilitado(false);
				}
				float alpha= 1.0F;
				while (!parar && !isInterrupted() && alpha > 0.2F){
					alpha -= 0.05F;
					for (Habilita item : itens){
						item.setAlpha(alpha);
					}
					sleep(0);
				}
			} catch (Exception e){}
		}
	}
}
