/*
 * Lists the laboratory exams the export can send, each pairing a display description with a
 * numeric code string and a flag that marks it as part of a blood count. Several exams appear
 * twice under one code, once flagged and once not, so a code alone does not pick out an entry.
 * Lookups must therefore pass both the code and the flag. The filtered list keeps declaration
 * order, and toString supplies the text shown wherever a constant is displayed.
 */
package evtevex.laboratorio.exportacao;

import java.util.ArrayList;

public enum ExamesNephrosys {

	/**
	 * Each constant passes its description, its code and whether it belongs to the blood count;
	 * codes keep their leading zeros because they are compared as text.
	 */
	HIDROXIVITAMINAD("25 Hidroxivitamina D", "090", false),
	ACIDO_FOLICO("Ácido Folico", "616", false),
	AcidoUrico("Ácido Úrico", "041", false),
	ACIDO_URICO("Ácido Urico Urinario", "617", false),
	Albumina("Albumina", "026", false),
	ALDOLASE("Aldolase", "618", false),
	ALFA_FETOPROTEINA("Alfa Fetoproteina", "619", false),
	AluminioSerico("Alumínio Sérico", "066", false),
	AMILASE("Amilase", "620", false),
	ANTIBIOGRAMA("Antibiograma (Só Requisição)", "621", false),
	ANTIGENO_CARCIOEMBRIOGENICO("Antigeno Carcioembriogenico", "622", false),
	AntiHBC("Anti HBC", "069", false),
	ANTI_HBC("Anti-HBc Total", "656", false),
	ANTI_HBC_IGG("Anti HBC - IgG", "087", false),
	AntiHBs("Anti HBs", "028", false),
	AntiHCV("Anti HCV", "014", false),
	AntiHIV("Anti HIV", "067", false),
	ANTI_TPO("Anti-Tpo", "623", false),
	GRAM("Bacteroscopia (GRAM)", "093", false),
	/**
	 * The blood-count differential pairs each cell type as an absolute count and a percentage,
	 * whose codes differ by 100: Basófilos is 209 per mm3 and 109 as a percentage.
	 */
	Hemo_Basofilos_Val("Basófilos (/mm3)", "209", true),
	Hemo_Basofilos_Perc("Basófilos (%)", "109", true),
	Hemo_Bastonetes_Val("Bastonetes (/mm3)", "204", true),
	Hemo_Bastonetes_Perc("Bastonetes (%)", "104", true),
	BETA2_MICROGLOBULINA("Beta 2 Microglobulina", "615", false),
	BILIRRUBINA_D("Bilirrubina D", "624", false),
	BILIRRUBINA_T("Bilirrubina T", "625", false),
	Hemo_Blastos_Val("Blastos (/mm3)", "210", true),
	Hemo_Blastos_Perc("Blastos (%)", "110", true),
	Calcio("Cálcio", "005", false),	
	CalcioIonico("Cálcio Iónico", "080", false),
	CALCIURIA("Calciuria 24 H", "626", false),
	CapacidadeLigacaoFerro("Capacidade Ligação do Ferro", "023", false),
	CapacidadeLatenteFerro("Capacidade Latente do Ferro", "024", false),
	CD4CD3("CD4/CD3", "085", false),
	CHAGAS("CHAGAS", "603", false),
	CHCM("CHCM", "532", false),
	/**
	 * Same code as CHCM above but flagged as blood count, so getExame("532", true) returns this
	 * entry and getExame("532", false) returns CHCM.
	 */
	Hemo_CHCM("CHCM (%)", "532", true),
	Ciclosporina("Ciclosporina", "083", false),
	CITRATURIA("Citraturia 24 H", "627", false),
	CKMB("Ckmb", "628", false),
	CLEARENCE_CREATININA("Clearence De Creatinina", "629", false),
	CMV_IGG("CMV IGG", "604", false),
	CMV_IGM("CMV IGM", "605", false),
	Colesterol("Colesterol", "061", false),
	ColesterolHDL("Colesterol HDL", "062", false),
	ColesterolLDL("Colesterol LDL", "063", false),
	COLESTEROL_NAO_HDL("Colesterol Não HDL", "658", false),
	ColesterolVLDL("Colesterol VLDL", "064", false),
	COMPLEMENTO_C3("Complemento C3", "630", false),
	COMPLEMENTO_C4("Complemento C4", "631", false),
	COMPLEMENTO_CH50("Complemento Ch50", "632", false),
	CPK("Cpk", "633", false),
	Creatinina("Creatinina", "003", false),
	CULTURA_BACTERIAS("Cultura de Bactérias", "094", false),
	DIMORFISMO_ERITROCITARIO("Dismorfismo Eritrocitario", "634", false),
	DOSAGEM_T4("Dosagem De Tiroxina (T4)", "092", false),
	Hemo_Eosinofilos_Val("Eosinófilos (/mm3)", "206", true),
	Hemo_Eosinofilos_Perc("Eosinófilos (%)", "106", true),
	EPSTEIN_BARR_IGG("EPSTEIN BARR IGG", "608", false),
	EPSTEIN_BARR_IGM("EPSTEIN BARR IGM", "609", false),
	Hemo_Eritroblastos("Eritroblastos", "550", true),
	ERITROGRAMA("ERITROGRAMA", "216", false),
	FAN("Fan (Só Requisição)", "635", false),
	FATOR_REUMATOIDE("Fator Reumatoide", "636", false),
	Ferritina("Ferritina", "029", false),
	FerroSerico("Ferro Sérico", "022", false),
	FosfataseAlcalina("Fosfatase Alcalina", "021", false),
	Fosforo("Fósforo", "006", false),
	GAMA_GT("Gama GT", "611", false),
	GASOMETRIA_VENOSA("Gasometria Venosa (Só Requisição)", "637", false),
	Glicose("Glicose", "008", false),
	GLICOSE_POS_PRANDIAL("Glicose Pos Prandial", "638", false),
	Globulina("Globulina", "027", false),
	HBsAg("HBsAg", "013", false),
	HCM("HCM", "531", false),
	Hemo_HCM("HCM (pg)", "531", true),
	Hemacias("Hemácias (Eritrócitos)", "009", false),	
	Hemo_Hemacias("Hemácias: (milhões/mm3)", "009", true),
	HEMOCULTURA("Hemocultura", "095", false),	
	Hemoglobina("Hemoglobina", "010", false),
	Hemo_Hemoglobina("Hemoglobina (g/dl)", "010", true),
	HemoglobinaGlicada("Hemoglobina Glicada", "081", false),
	HEMOGLOBINA_GLICOSADA("Hemoglobina Glicosada", "089", false),
	Hematocrito("Hematócrito", "011", false),
	Hemo_Hematocrito("Hematócrito (%)", "011", true),
	HEMOGRAMA("HEMOGRAMA", "100", false),
	HOMOCISTEINA("Homocisteina", "614", false),
	TSH("Horm. Tireoestimulante (TSH)", "091", false),
	IndiceTransferrina("Índice Transferrina", "030", false),
	INSULINA("Insulina", "639", false),
	Hemo_Linfocitos_Val("Linfócitos (/mm3)", "207", true),
	Hemo_Linfocitos_Perc("Linfócitos (%)", "107", true),
	Leucocito("Leucócito", "012", false),
	Hemo_Leucocitos_Totais("Leucócitos Totais", "012", true),
	MAGNESIO_URINA("Magnesio Urina 24 H", "640", false),
	Hemo_Metamielocitos_Val("Metamielócitos (/mm3)", "203", true),
	Hemo_Metamielocitos_Perc("Metamielócitos (%)", "103", true),
	MICROALBUMINURIA("Microalbuminuria", "641", false),
	Hemo_Mielocitos_Val("Mielócitos (/mm3)", "202", true),
	Hemo_Mielocitos_Perc("Mielócitos (%)", "102", true),	
	Hemo_Monocitos_Val("Monócitos (/mm3)", "208", true),
	Hemo_Monocitos_Perc("Monócitos (%)", "108", true),
	Hemo_Neutrofilos_Val("Neutrófilos (/mm3)", "220", true),
	Hemo_Neutrofilos_Perc("Neutrófilos (%)", "120", true),
	OXALURIA("Oxaluria De 24 Hs", "642", false),
	Plaquetas("Plaquetas", "015", false),	
	/**
	 * Same description and code as Plaquetas; only the flag tells them apart, so both look
	 * identical when displayed.
	 */
	Hemo_Plaquetas("Plaquetas", "015", true),	
	Hemo_Plasmocitos_Val("Plasmócitos (/mm3)", "222", true),
	Hemo_Plasmocitos_Perc("Plasmócitos (%)", "122", true),
	Potassio("Potássio", "004", false),
	POTASSIO_POS("Potássio Pós", "086", false),
	POTASSIO_URINA("Potássio Urina 24 H", "643", false),
	Hemo_Prolinfocitos_Val("Prolinfócitos (/mm3)", "221", true),
	Hemo_Prolinfocitos_Perc("Prolinfócitos (%)", "121", true),
	Hemo_Promielocitos_Val("Promielócitos (/mm3)", "201", true),
	Hemo_Promielocitos_Perc("Promielócitos (%)", "101", true),
	Proteinas("Protéinas", "025", false),
	PCR("Prot. C Reativa (PCR)", "613", false),
	PROTEINURIA("Proteinuria 24 H", "644", false),
	PSA("PSA", "601", false),
	PTH("PTH", "042", false),	
	RDW("RDW", "533", false),
	Hemo_RDW("RDW (%)", "533", true),
	BICARBONATO("Reserva Alcalina (Bicarbonato)", "612", false),	
	Hemo_Segmentados_Val("Segmentados (/mm3)", "205", true),
	Hemo_Segmentados_Perc("Segmentados (%)", "105", true),
	Sirulimus("Sirulimus", "084", false),
	Sodio("Sódio", "068", false),
	SODIURIA("Sodiuria De 24 H", "645", false),
	T3("T3", "646", false),
	T3_LIVRE("T3 Livre", "655", false),
	T4_LIVRE("T4 Livre", "647", false),
	Tacrolimus("Tacrolimus", "082", false),
	TEMPO_ATIVACAO_TROBOPLASTINA("Tempo Ativação Troboplastina", "648", false),
	TEMPO_PROTROMBINA("Tempo De Protrombina", "649", false),
	TESTOSTERONA("Testosterona", "650", false),
	TGO("TGO", "610", false),
	TGP("TGP", "007", false),	
	TIPAGEM_SANGUINEA("Tipagem Sanguínea", "088", false),
	TOXOPLASMOSE_IGG("TOXOPLASMOSE IGG", "606", false),
	TOXOPLASMOSE_IGM("TOXOPLASMOSE IGM", "607", false),
	Transferrina("Transferrina", "043", false),
	Triglicerides("Triglicérides", "065", false),
	UreiaPos("Ureia (Pós-Diálise)", "002", false),
	UreiaPre("Ureia (Pré-Diálise)", "001", false),
	UREIA_URINA("Ureia Urina 24 H", "651", false),
	URINA_TIPOI("Urina Tipo I (Só Requisição)", "652", false),
	UROCULTURA("Urocultura (Só Requisição)", "653", false),
	VCM("VCM", "530", false),
	Hemo_VCM("VCM (u3)", "530", true),
	VDRL("VDRL", "602", false),
	VHS("VHS", "654", false);
	
	/**
	 * Every constant sets both strings, so the null initial values are always replaced before the
	 * constructor returns.
	 */
	String descricao = null, codigo = null;
	boolean isHemograma = false;
	
	/**
	 * Enum constructors run once per constant when the enum class loads, in declaration order.
	 */
	ExamesNephrosys(String descricao, String codigo, boolean isHemograma) {
		this.descricao = descricao;
		this.codigo = codigo;
		this.isHemograma = isHemograma;		
	}
	
	/**
	 * Returns the description instead of the constant name, so lists and combo boxes show readable
	 * text; name() still gives the identifier.
	 */
	public String toString() {
		return descricao;
	}
	
	/**
	 * Linear search in declaration order that returns the first entry whose code matches ignoring
	 * case and whose flag equals the argument, or null if none does. A null code never matches,
	 * since equalsIgnoreCase returns false for null. Codes are compared exactly as text: "003"
	 * finds Creatinina with the flag false, while "3" finds nothing.
	 */
	public static ExamesNephrosys getExame(String codigo, boolean isHemograma) {
		for(ExamesNephrosys aux : values()) {
			if(aux.codigo.equalsIgnoreCase(codigo) && aux.isHemograma == isHemograma) {
				return aux;
			}			
		}
		return null;
	}
	
	/**
	 * Collects the entries whose flag equals the argument, keeping declaration order; passing true
	 * gives only the blood-count fields, and passing false gives every other entry.
	 */
	public static ExamesNephrosys[] getExames(boolean isHemograma) {
		ArrayList<ExamesNephrosys> lista = new ArrayList<ExamesNephrosys>();
		for(ExamesNephrosys aux : values()) {
			if(aux.isHemograma == isHemograma) {
				lista.add(aux);
			}			
		}		
		// Copies the collected entries into an array sized to the match count; if nothing matched,
		// the result is an empty array, never null.
		ExamesNephrosys[] retorno = new ExamesNephrosys[lista.size()];
		for(int i = 0; i < lista.size(); i++) {
			retorno[i] = lista.get(i);
		}
		return retorno;
	}
	
}
