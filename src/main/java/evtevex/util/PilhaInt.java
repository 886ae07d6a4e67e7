/*
 * Keeps an int stack in an array that starts with three slots and grows by ten when full. topo
 * indexes the top element and is -1 when the stack is empty.
 */
package evtevex.util;

public class PilhaInt {
	int[] pilha;
	int topo;
	
	public PilhaInt(){
		pilha = new int[3];
		topo = -1;
		
	}
	
	public void por(int valor){
		if(topo == pilha.length - 1){
			int[] tmp = new int[pilha.length + 10];
			for(int i = 0; i < pilha.length; i++)
				tmp[i] = pilha[i];
			pilha = tmp;
		}
		
		pilha[++topo] = valor;
	}
	
	public int topo(){
		if(topo > -1){
			return pilha[topo];
		}
		else{
			// Returns -1 when empty, the same value a pushed -1 would give, so use vazio() to tell
			// them apart.
			return -1;
		}
		
	}
	
	public int remover(){
		if(topo > -1){
			return pilha[topo--];
		}
		else{
			return -1;
		}
	}
	
	public void limpar(){
		topo = -1;
	}
	
	public boolean vazio(){
		return topo == -1;
	}
	
	public int quantidade(){
		return topo + 1;
	}
	
	public int[] paraArray(){
		int[] tmp = new int[0];
		if(topo > -1){
			tmp = new int[topo + 1];
			for(int i = 0; i < tmp.length; i++)
				tmp[i] = pilha[i];
		}
		
		return tmp;
		
	}
	

}
