/*
 * Holds four public string fields, set by the four-argument constructor or left null by the
 * no-argument one.
 */
package evtevex.testes;

class F {
	public String filial;
	public String requisicao;
	public String exame;
	public String material;
	
	public F(){
	}

	public F(String filial, String requisicao, String exame, String material){
		this.filial = filial;
		this.requisicao = requisicao;
		this.exame = exame;
		this.material = material;
	}
}
