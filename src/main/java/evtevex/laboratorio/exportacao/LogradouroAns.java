/*
 * Maps each street type to a three-digit code string, a display description and a two-letter
 * tipoEvtevex type, all fixed by the constant list below. The code and description are read
 * through getters and can be replaced through setters, while tipoEvtevex can only be read.
 * toString returns the description, so anything that prints a constant shows text such as
 * "Avenida" instead of the identifier AVENIDA.
 */
package evtevex.laboratorio.exportacao;

/**
 * Street-type table for address export. Each constant holds a code string, a display description
 * and a two-letter tipoEvtevex type; many constants share "OU" as their tipoEvtevex type.
 */
public enum LogradouroAns {	
	/**
	 * Codes are strings with leading zeros, not numbers, so a caller comparing codes must use that
	 * text form: "001" equals ACESSO's code while "1" does not. The sequence has gaps; for
	 * example, no constant has 003 or 006.
	 */
	ACESSO("001", "Acesso", "OU"),
	ADRO("002", "Adro", "OU"),
	ALAMEDA("004", "Alameda", "AL"),
	ALTO("005", "Alto", "OU"),
	ATALHO("007", "Atalho", "OU"),
	AVENIDA("008", "Avenida", "AV"),
	BALNEÁRIO("009", "Balneário", "OU"),
	BELVEDERE("010", "Belvedere", "OU"),
	BECO("011", "Beco", "OU"),
	BLOCO("012", "Bloco", "OU"),
	BOSQUE("013", "Bosque", "OU"),
	BOULEVARD("014", "Boulevard", "OU"),
	BAIXA("015", "Baixa", "OU"),
	CAIS("016", "Cais", "OU"),
	CAMINHO("017", "Caminho", "OU"),
	CHAPADÃO("019", "Chapadão", "OU"),
	CONJUNTO("020", "Conjunto", "CJ"),
	COLÔNIA("021", "Colônia", "CO"),
	CORREDOR("022", "Corredor", "OU"),
	CAMPO("023", "Campo", "CA"),
	CÓRREGO("024", "Córrego", "OU"),
	DESVIO("027", "Desvio", "OU"),
	DISTRITO("028", "Distrito", "DI"),
	ESCADA("030", "Escada", "OU"),
	ESTRADA("031", "Estrada", "ER"),
	ESTAÇÃO("032", "Estação", "ET"),
	ESTÁDIO("033", "Estádio", "OU"),
	FAVELA("036", "Favela", "FA"),
	FAZENDA("037", "Fazenda", "FZ"),
	FERROVIA("038", "Ferrovia", "OU"),
	FONTE("039", "Fonte", "OU"),
	FEIRA("040", "Feira", "FE"),
	FORTE("043", "Forte", "OU"),
	GALERIA("045", "Galeria", "OU"),
	GRANJA("046", "Granja", "OU"),
	ILHA("050", "Ilha", "OU"),
	JARDIM("052", "Jardim", "JA"),
	LADEIRA("053", "Ladeira", "OU"),
	LARGO("054", "Largo", "LR"),
	LAGOA("055", "Lagoa", "LO"),
	LOTEAMENTO("056", "Loteamento", "LT"),
	MORRO("059", "Morro", "MO"),
	MONTE("060", "Monte", "OU"),
	PARALELA("062", "Paralela", "OU"),
	PASSEIO("063", "Passeio", "OU"),
	PÁTIO("064", "Pátio", "PT"),
	PRAÇA("065", "Praça", "PR"),
	PARADA("067", "Parada", "OU"),
	PRAIA("070", "Praia", "OU"),
	PROLONGAMENTO("071", "Prolongamento", "OU"),
	PARQUE("072", "Parque", "PA"),
	PASSARELA("073", "Passarela", "PS"),
	PASSAGEM("074", "Passagem", "OU"),
	PONTE("076", "Ponte", "OU"),
	QUADRA("077", "Quadra", "QU"),
	QUINTA("079", "Quinta", "OU"),
	RUA("081", "Rua", "RU"),
	RAMAL("082", "Ramal", "OU"),
	RECANTO("087", "Recanto", "RE"),
	RETIRO("088", "Retiro", "OU"),
	RETA("089", "Reta", "OU"),
	RODOVIA("090", "Rodovia", "RO"),
	RETORNO("091", "Retorno", "OU"),
	SÍTIO("092", "Sítio", "SI"),
	SERVIDÃO("094", "Servidão", "OU"),
	SETOR("095", "Setor", "SE"),
	SUBIDA("096", "Subida", "OU"),
	TRINCHEIRA("097", "Trincheira", "OU"),
	TERMINAL("098", "Terminal", "OU"),
	TREVO("099", "Trevo", "OU"),
	TRAVESSA("100", "Travessa", "TR"),
	VIA("101", "Via", "VI"),
	VIADUTO("103", "Viaduto", "VD"),
	VILA("104", "Vila", "VV"),
	VIELA("105", "Viela", "VL"),
	VALE("106", "Vale", "VA"),
	ZIGUE_ZAGUE("108", "Zigue-zague", "OU"),
	/**
	 * After 108 the codes jump to 452. The whole list stays in ascending code order and ends at
	 * 654.
	 */
	TRECHO("452", "Trecho", "TE"),
	VEREDA("453", "Vereda", "VE"),
	ARTÉRIA("465", "Artéria", "OU"),
	ELEVADA("468", "Elevada", "OU"),
	PORTO("469", "Porto", "OU"),
	BALÃO("470", "Balão", "OU"),
	PARADOURO("471", "Paradouro", "OU"),
	ÁREA("472", "Área", "OU"),
	JARDINETE("473", "Jardinete", "OU"),
	ESPLANADA("474", "Esplanada", "ES"),
	QUINTAS("475", "Quintas", "OU"),
	ROTULA("476", "Rotula", "OU"),
	MARINA("477", "Marina", "OU"),
	DESCIDA("478", "Descida", "OU"),
	CIRCULAR("479", "Circular", "OU"),
	UNIDADE("480", "Unidade", "OU"),
	CHÁCARA("481", "Chácara", "OU"),
	RAMPA("482", "Rampa", "OU"),
	PONTA("483", "Ponta", "OU"),
	VIA_DE_PEDESTRE("484", "Via de pedestre", "OU"),
	CONDOMÍNIO("485", "Condomínio", "CN"),
	HABITACIONAL("486", "Habitacional", "OU"),
	RESIDENCIAL("487", "Residencial", "RS"),
	CANAL("495", "Canal", "OU"),
	BURACO("496", "Buraco", "OU"),
	MÓDULO("497", "Módulo", "OU"),
	ESTÂNCIA("498", "Estância", "OU"),
	LAGO("499", "Lago", "LG"),
	NÚCLEO("500", "Núcleo", "OU"),
	AEROPORTO("501", "Aeroporto", "OU"),
	PASSAGEM_SUBTERRÂNEA("502", "Passagem Subterrânea", "OU"),
	COMPLEXO_VIÁRIO("503", "Complexo Viário", "OU"),
	PRAÇA_DE_ESPORTES("504", "Praça de Esportes", "OU"),
	VIA_ELEVADA("505", "Via Elevada", "OU"),
	ROTATÓRIA("506", "Rotatória", "OU"),
	/**
	 * The numbered variants from here through code 563 (travessas, altos, becos, paralelas,
	 * subidas, vilas, parques and ruas) all carry "OU". This holds even where the plain form has
	 * its own type, such as RUA with "RU" and TRAVESSA with "TR".
	 */
	PRIMEIRA_TRAVESSA("507", "1 Travessa", "OU"),
	SEGUNDA_TRAVESSA("508", "2ª Travessa", "OU"),
	TERCEIRA_TRAVESSA("509", "3ª Travessa", "OU"),
	QUARTA_TRAVESSA("510", "4ª Travessa", "OU"),
	QUINTA_TRAVESSA("511", "5ª Travessa", "OU"),
	SEXTA_TRAVESSA("512", "6ª Travessa", "OU"),
	SETIMA_TRAVESSA("513", "7ª Travessa", "OU"),
	OITAVA_TRAVESSA("514", "8ª Travessa", "OU"),
	NONA_TRAVESSA("515", "9ª Travessa", "OU"),
	DECIMA_TRAVESSA("516", "10ª Travessa", "OU"),
	DECIMA_PRIMERA_TRAVESSA("517", "11ª Travessa", "OU"),
	DECIMA_SEGUNDA_TRAVESSA("518", "12ª Travessa", "OU"),
	DECIMA_TERCEIRA_TRAVESSA("519", "13ª Travessa", "OU"),
	DECIMA_QUARTA_TRAVESSA("520", "14ª Travessa", "OU"),
	DECIMA_QUINTA_TRAVESSA("521", "15ª Travessa", "OU"),
	DECIMA_SEXTA_TRAVESSA("522", "16ª Travessa", "OU"),
	PRIMEIRO_ALTO("523", "1º Alto", "OU"),
	SEGUNDO_ALTO("524", "2º Alto", "OU"),
	TERCEIRO_ALTO("525", "3º Alto", "OU"),
	QUARTO_ALTO("526", "4º Alto", "OU"),
	QUINTO_ALTO("527", "5º Alto", "OU"),
	PRIMERO_BECO("528", "1º Beco", "OU"),
	SEGUNDO_BECO("529", "2º Beco", "OU"),
	TERCEIRO_BECO("530", "3º Beco", "OU"),
	QUARTO_BECO("531", "4º Beco", "OU"),
	QUINTO_BECO("532", "5º Beco", "OU"),
	PRIMEIRA_PARALELA("533", "1ª Paralela", "OU"),
	SEGUNDA_PARALELA("534", "2ª Paralela", "OU"),
	TERCEIRA_PARALELA("535", "3ª Paralela", "OU"),
	QUARTA_PARALELA("536", "4ª Paralela", "OU"),
	QUINTA_PARALELA("537", "5ª Paralela", "OU"),
	PRIMEIRA_SUBIDA("538", "1ª Subida", "OU"),
	SEGUNDA_SUBIDA("539", "2ª Subida", "OU"),
	TERCEIRA_SUBIDA("540", "3ª Subida", "OU"),
	QUARTA_SUBIDA("541", "4ª Subida", "OU"),
	QUINTA_SUBIDA("542", "5ª Subida", "OU"),
	SEXTA_SUBIDA("543", "6ª Subida", "OU"),
	PRIMEIRA_VILA("544", "1ª Vila", "OU"),
	SEGUNDA_VILA("545", "2ª Vila", "OU"),
	TERCEIRA_VILA("546", "3ª Vila", "OU"),
	QUARTA_VILA("547", "4ª Vila", "OU"),
	QUINTA_VILA("548", "5ª Vila", "OU"),
	PRIMEIRO_PARQUE("549", "1º Parque", "OU"),
	SEGUNDO_PARQUE("550", "2º Parque", "OU"),
	TERCEIRO_PARQUE("551", "3º Parque", "OU"),
	PRIMERIA_RUA("552", "1ª Rua", "OU"),
	SEGUNDA_RUA("553", "2ª Rua", "OU"),
	TERCEIRA_RUA("554", "3ª Rua", "OU"),
	QUARTA_RUA("555", "4ª Rua", "OU"),
	QUINTA_RUA("556", "5ª Rua", "OU"),
	SEXTA_RUA("557", "6ª Rua", "OU"),
	SETIMA_RUA("558", "7ª Rua", "OU"),
	OITAVA_RUA("559", "8ª Rua", "OU"),
	NONA_RUA("560", "9ª Rua", "OU"),
	DECIMA_RUA("561", "10ª Rua", "OU"),
	DECIMA_PRIMEIRA_RUA("562", "11ª Rua", "OU"),
	DECIMA_SEGUNDA_RUA("563", "12ª Rua", "OU"),
	ESTACIONAMENTO("564", "Estacionamento", "OU"),
	VALA("565", "Vala", "OU"),
	RUA_DE_PEDESTRE("566", "Rua De Pedestre", "OU"),
	TÚNEL("567", "Túnel", "OU"),
	VARIANTE("568", "Variante", "OU"),
	RODO_ANEL("569", "Rodo Anel", "OU"),
	TRAVESSA_PARTICULAR("570", "Travessa Particular", "OU"),
	CALÇADA("571", "Calçada", "OU"),
	VIA_DE_ACESSO("572", "Via De Acesso", "OU"),
	ENTRADA_PARTICULAR("573", "Entrada Particular", "OU"),
	ACAMPAMENTO("645", "Acampamento", "OU"),
	VIA_EXPRESSA("646", "Via Expressa", "OU"),
	ESTRADA_MUNICIPAL("650", "Estrada Municipal", "OU"),
	/**
	 * AVENIDA has "AV" while AVENIDA_CONTORNO has "OU", so tipoEvtevex cannot be inferred from the
	 * first word of a description.
	 */
	AVENIDA_CONTORNO("651", "Avenida Contorno", "OU"),
	ENTRE_QUADRA("652", "Entre-quadra", "OU"),
	RUA_DE_LIGAÇÃO("653", "Rua De Ligação", "OU"),
	ÁREA_ESPECIAL("654", "Área Especial", "OU");

	/**
	 * These fields are not final. Each enum constant is a single instance shared by the whole
	 * program, so a setter call changes the value that every later reader of that constant sees.
	 */
	private String codigo;
	private String descricao;
	private String tipoEvtevex;

	/**
	 * The third argument, tipos, is stored as tipoEvtevex. Several constants pass the same value, so
	 * tipoEvtevex cannot be mapped back to a single constant.
	 */
	private LogradouroAns(String codigo, String descricao, String tipos) {
		this.codigo=codigo;
		this.descricao=descricao;
		tipoEvtevex = tipos;
	}

	/**
	 * No setter exists for tipoEvtevex, so it always keeps the value passed to the constructor.
	 */
	public String getTipoEvtevex() {
		return tipoEvtevex;
	}
	
	/**
	 * Replaces the code on the shared constant itself. The constant list above still shows the
	 * first value, but getCodigo returns the new one from then on.
	 */
	public void setCodigo(String codigo) {
		this.codigo=codigo;
	}

	public String getCodigo() {
		return this.codigo;
	}

	/**
	 * Also changes what toString returns, since toString reads the same field.
	 */
	public void setDescricao(String descricao) {
		this.descricao=descricao;
	}

	public String getDescricao() {
		return this.descricao;
	}

	/**
	 * Returns the description rather than name(). For ÁREA_ESPECIAL it gives "Área Especial", and
	 * after setDescricao it gives whatever was set. name() and valueOf still work with the
	 * constant identifier.
	 */
	public String toString() {
		return descricao;
	}
}
