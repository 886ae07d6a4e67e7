/*
 * Pairs a material code with a patrimônio string in public, writable fields.
 */
package evtevex.laboratorio.cadastro;

class DadosMaterialPatrimonio {
	public int material;
	public String patrimonio;

	public DadosMaterialPatrimonio(int material, String patrimonio) {
		this.material = material;
		this.patrimonio = patrimonio;
	}


}
