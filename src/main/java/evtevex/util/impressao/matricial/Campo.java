package evtevex.util.impressao.matricial;

/**
 * Campo de resultado anterior ou campo externo do mapa: guarda so o nome do campo de origem.
 */
public class Campo {

	public String campo;

	public Campo(String campo) {
		this.campo = campo;
	}

	@Override
	public String toString() {
		return campo;
	}
}
