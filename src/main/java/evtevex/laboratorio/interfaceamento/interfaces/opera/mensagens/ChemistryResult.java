package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens;

/**
 * Resultados da realização do exame.
 */
public class ChemistryResult {

    /** Resultado da análise. */
    private String result;
    /** Flag associada ao resultado. */
    private String flag;
    
    /**
     * Construtor.
     *
     * @param result resultado.
     * @param flag flag.
     */
    public ChemistryResult(final String result, final String flag) {
    	this.result = result;
    	this.flag = flag;
    }

	public String getResult() {
		return result;
	}

	public String getFlag() {
		return flag;
	}

	@Override
	public String toString() {
		
		// A null result or flag prints as "null".
		return this.getClass().getSimpleName() + "[result: " + result + "; flag: " + flag + "]";
	}    
}
