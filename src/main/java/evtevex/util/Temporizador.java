/*
 * One-shot countdown that runs its listeners on a background thread once the given number of
 * milliseconds passes. iniciar first stops any running countdown, then starts a new thread.
 * encerrar interrupts that thread, and an interrupted thread notifies no one.
 */
package evtevex.util;

import java.util.ArrayList;

public class Temporizador {

  int time;
  ArrayList<Runnable> ouvintes = new ArrayList<Runnable>();
  ContaTempo contador;
  
  public Temporizador(Runnable ouvinte){
    ouvintes.add(ouvinte);
  }
  
  public void iniciar(int tempo_milissegundos){
    encerrar();
    // Início da contagem
    time = tempo_milissegundos;
    if(contador == null)
      contador = new ContaTempo();
    contador.start();
  }
  
  public void encerrar(){
    if ( contador != null && contador.isAlive() ) {
      // Caso já exista um contador em andamento.
      contador.interrupt();
    }
    // A Thread can be started only once, so each stop leaves a fresh, unstarted counter ready for
    // the next iniciar.
    contador = new ContaTempo();
  }
  
  public void addEsperaTempo(Runnable ouvinte){
    if(! ouvintes.contains(ouvinte) )
      ouvintes.add(ouvinte);
  }
  
  private void fireTempoEsgotado(){
    // Listeners run in the order they were added, on the counter thread rather than the Swing
    // event thread.
    for(Runnable ouvinte : ouvintes)
      ouvinte.run();
  }
  
  // Thread que aguarda o tempo definido e avisa os ouvintes ao esgotar
  private class ContaTempo extends Thread{
    
    public ContaTempo(){
      super("Contador de tempo");
      setPriority(Thread.MIN_PRIORITY);
    }
    
    public void run(){
      try {
        sleep(time);
        fireTempoEsgotado();
      } catch (InterruptedException ie) {
      }
    }
  }
}
