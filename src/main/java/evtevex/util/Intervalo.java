/*
 * Holds a duration in milliseconds and splits it into calendar-like parts, with months fixed at 30
 * days and years at 12 such months. A static chain of Unidade objects, each linked to the next
 * smaller unit, turns the total into a map of per-unit values starting from a chosen largest unit.
 * formata then substitutes those values into a template with wildcards in braces. The count is
 * never changed after construction: soma and subtrai return new objects, and equals, hashCode and
 * compareTo all use only that count.
 */
package evtevex.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Intervalo implements Comparable<Intervalo> {

	public enum Unidades {
		MILISEG, SEGUNDO, MINUTO, HORA, DIA, MES, ANO
	}

	private static final Map<Character, Unidades> unidadesByCoringas;
	
	private static final long MILISEGUNDO = 1;

	private static final long SEGUNDO = MILISEGUNDO * 1000;

	private static final long MINUTO = SEGUNDO * 60;

	private static final long HORA = MINUTO * 60;

	private static final long DIA = HORA * 24;

	private static final long MES = DIA * 30;

	private static final long ANO = MES * 12;

	private static final Map<Unidades, Unidade> unidades = new HashMap<Unidades, Unidade>();

	private long milisegundos;

	static {
		// Each unit must be stored before the next larger one, because that one fetches it as its
		// sub-unit; in another order get would return null and cut the chain. MILISEG has size 0,
		// which makes it take whatever remainder reaches it.
		unidades.put(Unidades.MILISEG, new Unidade(Unidades.MILISEG,
				0L, null));
		unidades.put(Unidades.SEGUNDO, new Unidade(Unidades.SEGUNDO,
				SEGUNDO, unidades.get(Unidades.MILISEG)));
		unidades.put(Unidades.MINUTO, new Unidade(Unidades.MINUTO,
				MINUTO, unidades.get(Unidades.SEGUNDO)));
		unidades.put(Unidades.HORA, new Unidade(Unidades.HORA, HORA,
				unidades.get(Unidades.MINUTO)));
		unidades.put(Unidades.DIA, new Unidade(Unidades.DIA, DIA, unidades
				.get(Unidades.HORA)));
		unidades.put(Unidades.MES, new Unidade(Unidades.MES, MES, unidades
				.get(Unidades.DIA)));
		unidades.put(Unidades.ANO, new Unidade(Unidades.ANO, ANO, unidades
				.get(Unidades.MES)));
		
		unidadesByCoringas = new HashMap<Character, Unidades>();
		unidadesByCoringas.put('S', Unidades.MILISEG);
		unidadesByCoringas.put('s', Unidades.SEGUNDO);
		unidadesByCoringas.put('m', Unidades.MINUTO);
		unidadesByCoringas.put('H', Unidades.HORA);
		unidadesByCoringas.put('d', Unidades.DIA);
		unidadesByCoringas.put('M', Unidades.MES);
		unidadesByCoringas.put('y', Unidades.ANO);
	}

	public Intervalo(long milisegundos) {

		this.milisegundos = milisegundos;
	}

	public Intervalo(Date dataInicial, Date dataFinal) {

		// Negative when dataFinal is earlier than dataInicial.
		this(dataFinal.getTime() - dataInicial.getTime());
	}

	public String formata(Unidades unidadeBase, String formato) {

		StringBuilder saida = new StringBuilder();
		Map<Unidades, Long> valores = getValores(unidadeBase);
		
		/* substitui cada grupo de coringas entre chaves pelo valor da unidade, preenchido com zeros */

		boolean delimitadorAberto = false;
		char coringaAtual = '\0';
		int qtCoringas = 0;

		// A '}' closes a group only after at least one wildcard. The last character before it
		// picks the unit, and the number of characters in the group sets the padding width. A '}'
		// outside a group is copied as it is.
		for (char c : formato.toCharArray()) {
			if (c == '{') {
				delimitadorAberto = true;
			} else if (c == '}' && qtCoringas > 0) {
				delimitadorAberto = false;
				Long valor = valores.get(unidadesByCoringas.get(coringaAtual));
				// Units above unidadeBase and unknown letters are absent from the map and print as
				// 0.
				valor = valor == null ? 0 : valor;
				saida.append(Funcoes.preencheZero(valor.longValue(), qtCoringas));
				qtCoringas = 0;
			} else if (delimitadorAberto) {
				coringaAtual = c;
				qtCoringas++;
			} else {
				saida.append(c);
			}
		}

		return saida.toString();
	}

	public long getMilisegundos() {

		return milisegundos;
	}

	public Map<Unidades, Long> getValores(Unidades unidadeBase) {
		
		Map<Unidades, Long> valores = new HashMap<Unidades, Long>();
		// Example with base HORA and 90061001 ms: 25 hours, then the remainder 61001 gives 1
		// minute, 1001 gives 1 second, and 1 millisecond is left. DIA and larger units get no
		// entry.
		unidades.get(unidadeBase).calcula(milisegundos, valores);
		return valores;
	}


	public Intervalo soma(Intervalo outroinIntervalo) {

		return new Intervalo(getMilisegundos() + outroinIntervalo.getMilisegundos());
	}

	public Intervalo subtrai(Intervalo outroinIntervalo) {

		return new Intervalo(getMilisegundos() - outroinIntervalo.getMilisegundos());
	}

	@Override
	public int compareTo(Intervalo o) {
        if (this == o) 
            return 0;

        if (o == null) 
            return 1;

        if (milisegundos == o.milisegundos) 
            return 0;
        
        if (milisegundos > o.milisegundos) 
            return 1;

        if (milisegundos < o.milisegundos) 
            return -1;
        
        //Just in case
        return 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit count into 32 bits by XOR of its two halves, consistent with equals
		// comparing that count.
		result = prime * result + (int) (milisegundos ^ (milisegundos >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Intervalo other = (Intervalo) obj;
		if (milisegundos != other.milisegundos)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// With base MILISEG the whole duration lands in the millisecond slot, so 90061001 ms
		// prints those digits in full.
		return formata(Unidades.MILISEG, "{S} milisegundo(s)");
	}

	private static class Unidade {
		private Unidades unidade;
		private Unidade subUnidade;
		private long unidadeEmMilisegundos;

		public Unidade(Unidades unidade, long unidadeEmMilisegundos, Unidade subUnidade) {
			this.unidade = unidade;
			this.subUnidade = subUnidade;
			this.unidadeEmMilisegundos = unidadeEmMilisegundos;
		}

		public void calcula(long milisegundos, Map<Unidades, Long> valores) {
			long valor = 0;
			if (unidadeEmMilisegundos == 0) { // unidade sem subdivisão: recebe todo o valor restante
				valor = milisegundos;
			} else if (milisegundos >= unidadeEmMilisegundos) {
				valor = milisegundos / unidadeEmMilisegundos;
			}
			valores.put(unidade, valor);
			if (subUnidade != null) {
				// Passes down only what this unit did not absorb, for example 61001 - 60000 * 1 =
				// 1001 at MINUTO.
				long resto = milisegundos - (unidadeEmMilisegundos * valor);
				subUnidade.calcula(resto, valores);
			}
		}
	}
}
