/*
 * Keeps a fixed in-memory table of occupation codes, each paired with a description and the TISS
 * version it is tagged with. Callers can list the table for a given version, or find one entry by
 * its code or by its description. getCBOS filters the shared static array by comparing version
 * numbers. getCBO and getDescCBO scan the same array in declaration order and return the first
 * case-insensitive match, or null. The array is the only state, so its order decides which entry
 * wins when a code or a description appears more than once.
 */
package evtevex.comum;

import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Every member is static and no instance field exists, so callers use calls such as
 * CBOS.getCBO("2231.04") directly and never need an instance. All three lookups read the single
 * array cbos at the moment they run, so they always agree with each other about the table's
 * contents.
 */
public class CBOS {

    private static final int CHAVE  = 0;
    private static final int VALOR  = 1;

	/**
	 * Each instance is one row of the table: a code, a human-readable description and the version
	 * tag used by getCBOS. The class does not override equals or hashCode, so two separately built
	 * CBO objects with identical fields are not equal under equals. Objects returned by getCBO,
	 * getDescCBO and getCBOS are the same references held in the array, so comparing them with ==
	 * works between those methods.
	 */
	public static class CBO {
		/**
		 * The code appears in three shapes: "NNNN.NN" for a single occupation, a bare four-digit
		 * "NNNN" for the upper-case group headings such as "2231", and "NNNN-XN" such as
		 * "2231-F3". The code is not unique. "1312.05" alone labels nine rows, so a lookup by code
		 * cannot tell those rows apart.
		 */
		public String codigo;
		/**
		 * The description is the key for getDescCBO, which compares it ignoring case. Because of
		 * that, "Médico Clínico" under "2251.25" and "Médico clínico" under "2231.15" count as the
		 * same text. Accented and unaccented letters are still different characters, so "Optico
		 * oftalmico" would not find "Óptico oftálmico".
		 */
		public String descricao;
		/**
		 * This is the version a row is tagged with. getCBOS keeps a row only when this version's
		 * getNumero() is not above the requested one. The filter dereferences this field, so a row
		 * built with null here would make getCBOS throw a NullPointerException whenever a non-null
		 * version is passed. Every row in the shown table sets it.
		 */
		public VersaoTiss versaoTiss;
		
		/**
		 * The constructor stores the three arguments as given, with no trimming, format check or
		 * null check. Any normalising of codes or descriptions therefore has to happen before a
		 * row is built.
		 */
		public CBO(String codigo, String descricao, VersaoTiss versaoTiss) {
			this.codigo = codigo;
			this.descricao = descricao;
			this.versaoTiss = versaoTiss;
		}
		
		/**
		 * The override returns only the code, so string concatenation, String.valueOf or a list
		 * rendering a CBO shows text such as "2231.04" and never the description. Rows that share
		 * a code therefore render identically: "Anestesiologista" and "Médico anestesista" both
		 * print as "2231.04".
		 */
		@Override
		public String toString() {
			// If a row were built with a null code, this would return null rather than a string.
			// String concatenation would then print "null".
			return codigo;
		}
	}

	/**
	 * This is the whole data set. getCBOS returns it as is for a null version, and getCBO and
	 * getDescCBO scan it front to back. Order matters: for a repeated code or description the
	 * earlier row is the one the lookups return. Moving rows therefore changes lookup results, and
	 * new rows placed after an existing duplicate are never found by that key. The field is
	 * protected and not final, so code in the same package or a subclass can reassign the array or
	 * overwrite its slots, and every later call sees the change.
	 */
	protected static CBO[] cbos = { new CBO( "0000.00" , "Não informado", VersaoTiss.V_2_01_03),
        new CBO( "1312.05", "Diretor clínico", VersaoTiss.V_2_01_03),
        new CBO( "1312.05", "Diretor de departamento de saúde", VersaoTiss.V_2_01_03),
        new CBO( "1312.05", "Diretor de divisão médica", VersaoTiss.V_2_01_03),
        new CBO( "1312.05", "Diretor de serviços de saúde", VersaoTiss.V_2_01_03),
        new CBO( "1312.05", "Diretor de serviços médicos", VersaoTiss.V_2_01_03),
        new CBO( "1312.05", "Diretor de unidade assistencial", VersaoTiss.V_2_01_03),
        new CBO( "1312.05", "Diretor de unidade de saúde", VersaoTiss.V_2_01_03),
        new CBO( "1312.05", "Diretor de unidade hospitalar", VersaoTiss.V_2_01_03),
        new CBO( "1312.05", "Diretor médico-hospitalar", VersaoTiss.V_2_01_03),
        new CBO( "1312.10", "Administrador de ambulatório", VersaoTiss.V_2_01_03),
        new CBO( "1312.10", "Gerente de ambulatório", VersaoTiss.V_2_01_03),
        new CBO( "1312.10", "Gerente de enfermagem", VersaoTiss.V_2_01_03),
        new CBO( "1312.10", "Gerente de nutrição em unidades de saúde", VersaoTiss.V_2_01_03),
        new CBO( "1312.10", "Gerente de serviços de saúde", VersaoTiss.V_2_01_03),
        new CBO( "1311.20", "Gerente de serviços sociais", VersaoTiss.V_2_01_03),
        new CBO( "2011", "PROFISSIONAIS DA BIOTECNOLOGIA", VersaoTiss.V_2_01_03),
        new CBO( "2011.15", "Geneticista", VersaoTiss.V_2_01_03),
        new CBO( "2033.05", "Pesquisador de clínica médica", VersaoTiss.V_2_01_03),
        new CBO( "2030.10", "Entomologista", VersaoTiss.V_2_01_03),
        new CBO( "2030.10", "Entomólogo", VersaoTiss.V_2_01_03),
        new CBO( "2030.10", "Ofiologista", VersaoTiss.V_2_01_03),
        new CBO( "2030.10", "Ornitólogo", VersaoTiss.V_2_01_03),
        new CBO( "2033.10", "Pesquisador de medicina básica", VersaoTiss.V_2_01_03),
        new CBO( "2030.15", "Bacteriologista", VersaoTiss.V_2_01_03),
        new CBO( "2030.15", "Pesquisador em biologia de microorganismos e parasitas", VersaoTiss.V_3_00_01),
        new CBO( "2030.20", "Fisiologista (exceto médico)", VersaoTiss.V_2_01_03),
        new CBO( "2030.25", "Fenologista", VersaoTiss.V_2_01_03),
        new CBO( "2131.50", "Físico hospitalar", VersaoTiss.V_2_01_03),
        new CBO( "2131.50", "Físico médico", VersaoTiss.V_2_01_03),
        new CBO( "2211.05", "Biólogo", VersaoTiss.V_3_03_02),
        new CBO( "2211.05", "Biomédico", VersaoTiss.V_2_01_03),
        new CBO( "2231", "MÉDICOS", VersaoTiss.V_2_01_03),
        new CBO( "2232", "CIRURGIÕES-DENTISTAS", VersaoTiss.V_2_01_03),
        new CBO( "2231.01", "Médico acupunturista", VersaoTiss.V_2_01_03),
        new CBO( "2231.02", "Médico alergista", VersaoTiss.V_2_01_03),
        new CBO( "2231.02", "Médico alergista e imunologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.02", "Médico imunologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.03", "Médico anatomopatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.03", "Patologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.04", "Anestesiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.04", "Anestesista", VersaoTiss.V_2_01_03),
        new CBO( "2235", "ENFERMEIROS", VersaoTiss.V_2_01_03),
        new CBO( "2231.04", "Médico anestesiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.04", "Médico anestesista", VersaoTiss.V_2_01_03),
        new CBO( "2231.05", "Angiologista", VersaoTiss.V_2_01_03),
        new CBO( "2232.04", "Cirurgião dentista - auditor", VersaoTiss.V_2_01_03),
        new CBO( "2231.05", "Médico angiologista", VersaoTiss.V_2_01_03),
        new CBO( "2236", "PROFISSIONAIS DA FISIOTERAPIA E AFINS", VersaoTiss.V_2_01_03),
        new CBO( "2231.06", "Cardiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.06", "Médico cardiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.06", "Médico do coração", VersaoTiss.V_2_01_03),
        new CBO( "2237", "NUTRICIONISTAS", VersaoTiss.V_2_01_03),
        new CBO( "2231.07", "Cirurgião cardiovascular", VersaoTiss.V_2_01_03),
        new CBO( "2238", "FONOAUDIÓLOGOS", VersaoTiss.V_2_01_03),
        new CBO( "2231.07", "Médico cirurgião cardiovascular", VersaoTiss.V_2_01_03),
        new CBO( "2233.05", "Médico veterinário", VersaoTiss.V_2_01_03),
        new CBO( "2233.05", "Médico veterinário de saúde pública", VersaoTiss.V_2_01_03),
        new CBO( "2233.05", "Médico veterinário sanitarista", VersaoTiss.V_2_01_03),
        new CBO( "2231.08", "Cirurgião de cabeça e pescoço", VersaoTiss.V_2_01_03),
        new CBO( "2234.05", "Farmacêutico", VersaoTiss.V_2_01_03),
        new CBO( "2234.05", "Farmacêutico homeopata", VersaoTiss.V_2_01_03),
        new CBO( "2234.05", "Farmacêutico hospitalar", VersaoTiss.V_2_01_03),
        new CBO( "2231.08", "Médico cirurgião de cabeça e pescoço", VersaoTiss.V_2_01_03),
        new CBO( "2232.08", "Cirurgião dentista - clínico geral", VersaoTiss.V_2_01_03),
        new CBO( "2231.09", "Cirurgião do aparelho digestivo", VersaoTiss.V_2_01_03),
        new CBO( "2231.09", "Cirurgião gastroenterológico", VersaoTiss.V_2_01_03),
        new CBO( "2232.08", "Dentista", VersaoTiss.V_2_01_03),
        new CBO( "2235.05", "Enfermeiro", VersaoTiss.V_2_01_03),
        new CBO( "2231.09", "Médico cirurgião do aparelho digestivo", VersaoTiss.V_2_01_03),
        new CBO( "2232.08", "Odontologista", VersaoTiss.V_2_01_03),
        new CBO( "2232.08", "Odontólogo", VersaoTiss.V_2_01_03),
        new CBO( "2231.10", "Cirurgião geral", VersaoTiss.V_2_01_03),
        new CBO( "2236.05", "Fisioterapeuta", VersaoTiss.V_2_01_03),
        new CBO( "2236.05", "Fisioterapeuta geral", VersaoTiss.V_3_00_01),
        new CBO( "2231.10", "Médico cirurgião", VersaoTiss.V_2_01_03),
        new CBO( "2231.10", "Médico cirurgião geral", VersaoTiss.V_2_01_03),
        new CBO( "2237.05", "Auxiliar de dietista", VersaoTiss.V_2_01_03),
        new CBO( "2237.05", "Auxiliar de nutrição e dietética", VersaoTiss.V_2_01_03),
        new CBO( "2231.11", "Cirurgião pediátrico", VersaoTiss.V_2_01_03),
        new CBO( "2231.11", "Médico cirurgião pediátrico", VersaoTiss.V_2_01_03),
        new CBO( "2231.12", "Cirurgião plástico", VersaoTiss.V_2_01_03),
        new CBO( "2231.12", "Médico cirurgião plástico", VersaoTiss.V_2_01_03),
        new CBO( "2232.12", "Cirurgião dentista - endodontista", VersaoTiss.V_2_01_03),
        new CBO( "2231.13", "Cirurgião torácico", VersaoTiss.V_2_01_03),
        new CBO( "2231.13", "Médico cirurgião torácico", VersaoTiss.V_2_01_03),
        new CBO( "2232.12", "Odontólogo-endodontista", VersaoTiss.V_2_01_03),
        new CBO( "2235.10", "Enfermeiro auditor", VersaoTiss.V_2_01_03),
        new CBO( "2231.14", "Médico citopatologista", VersaoTiss.V_2_01_03),
        new CBO( "2241.05", "Avaliador físico", VersaoTiss.V_2_01_03),
        new CBO( "2231.15", "Clínico geral", VersaoTiss.V_2_01_03),
        new CBO( "2231.15", "Médico clínico", VersaoTiss.V_2_01_03),
        new CBO( "2231.15", "Médico clínico geral", VersaoTiss.V_2_01_03),
        new CBO( "2231.15", "Médico especialista em clínica médica", VersaoTiss.V_2_01_03),
        new CBO( "2231.15", "Médico especialista em medicina interna", VersaoTiss.V_2_01_03),
        new CBO( "2231.15", "Médico internista", VersaoTiss.V_2_01_03),
        new CBO( "2231.16", "Médico comunitário", VersaoTiss.V_2_01_03),
        new CBO( "2231.16", "Médico de saúde", VersaoTiss.V_2_01_03),
        new CBO( "2237.10", "Nutricionista", VersaoTiss.V_2_01_03),
        new CBO( "2237.10", "Nutricionista (saúde pública)", VersaoTiss.V_2_01_03),
        new CBO( "2232.16", "Cirurgião dentista - epidemiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.17", "Dermatologista", VersaoTiss.V_2_01_03),
        new CBO( "2238.10", "Fonoaudiólogo", VersaoTiss.V_2_01_03),
        new CBO( "2231.17", "Hansenólogo", VersaoTiss.V_2_01_03),
        new CBO( "2231.17", "Médico dermatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.18", "Médico do trabalho", VersaoTiss.V_2_01_03),
        new CBO( "2235.15", "Enfermeiro de bordo", VersaoTiss.V_2_01_03),
        new CBO( "2231.19", "Médico em eletroencefalografia", VersaoTiss.V_2_01_03),
        new CBO( "2231.20", "Médico em endoscopia", VersaoTiss.V_2_01_03),
        new CBO( "2231.20", "Médico endoscopista", VersaoTiss.V_2_01_03),
        new CBO( "2236.15", "Ortoptista", VersaoTiss.V_2_01_03),
        new CBO( "2232.20", "Cirurgião dentista - estomatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.21", "Médico do tráfego", VersaoTiss.V_2_01_03),
        new CBO( "2231.21", "Médico em medicina de tráfego", VersaoTiss.V_2_01_03),
        new CBO( "2231.22", "Intensivista", VersaoTiss.V_2_01_03),
        new CBO( "2231.22", "Médico em medicina intensiva", VersaoTiss.V_2_01_03),
        new CBO( "2231.23", "Médico em medicina nuclear", VersaoTiss.V_2_01_03),
        new CBO( "2231.23", "Médico nuclear", VersaoTiss.V_2_01_03),
        new CBO( "2235.20", "Enfermeiro de centro cirúrgico", VersaoTiss.V_2_01_03),
        new CBO( "2231.24", "Imagenologista", VersaoTiss.V_2_01_03),
        new CBO( "2235.20", "Instrumentador cirúrgico (enfermeiro)", VersaoTiss.V_2_01_03),
        new CBO( "2231.24", "Médico angioradiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.24", "Médico densitometrista", VersaoTiss.V_2_01_03),
        new CBO( "2253.20", "Médico em diagnóstico por imagem", VersaoTiss.V_2_01_03),
        new CBO( "2253.20", "Médico em radiologia e diagnóstico por imagem", VersaoTiss.V_2_01_03),
        new CBO( "2253.20", "Médico neuroradiologista", VersaoTiss.V_2_01_03),
        new CBO( "2253.20", "Médico radiologista", VersaoTiss.V_2_01_03),
        new CBO( "2253.20", "Médico radiologista intervencionista", VersaoTiss.V_2_01_03),
        new CBO( "2253.20", "Radiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.24", "Ultra-sonografista", VersaoTiss.V_2_01_03),
        new CBO( "2232.24", "Cirurgião dentista - implantodontista", VersaoTiss.V_2_01_03),
        new CBO( "2231.25", "Médico endocrinologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.25", "Médico endocrinologista e metabologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.25", "Médico metabolista", VersaoTiss.V_2_01_03),
        new CBO( "2231.25", "Metabolista", VersaoTiss.V_2_01_03),
        new CBO( "2231.25", "Metabologista", VersaoTiss.V_2_01_03),
        new CBO( "2236.20", "Peripatologista", VersaoTiss.V_2_01_03),
        new CBO( "2236.20", "Terapeuta ocupacional", VersaoTiss.V_2_01_03),
        new CBO( "2231.26", "Fisiatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.26", "Médico fisiatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.27", "Foniatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.27", "Médico foniatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.28", "Médico gastroenterologista", VersaoTiss.V_2_01_03),
        new CBO( "2232.28", "Cirurgião dentista - odontogeriatra", VersaoTiss.V_2_01_03),
        new CBO( "2232.28", "Dentista de idosos", VersaoTiss.V_2_01_03),
        new CBO( "2232.28", "Dentista de terceira idade", VersaoTiss.V_2_01_03),
        new CBO( "2235.25", "Enfermeiro de terapia intensiva", VersaoTiss.V_2_01_03),
        new CBO( "2235.25", "Enfermeiro intensivista", VersaoTiss.V_2_01_03),
        new CBO( "2231.29", "Médico alopata", VersaoTiss.V_2_01_03),
        new CBO( "2231.29", "Médico em medicina interna", VersaoTiss.V_2_01_03),
        new CBO( "2231.29", "Médico generalista", VersaoTiss.V_2_01_03),
        new CBO( "2231.29", "Médico militar", VersaoTiss.V_2_01_03),
        new CBO( "2231.30", "Médico geneticista", VersaoTiss.V_2_01_03),
        new CBO( "2231.31", "Geriatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.31", "Gerontologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.31", "Gerontólogo", VersaoTiss.V_2_01_03),
        new CBO( "2231.31", "Médico geriatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.32", "Cirurgião ginecológico", VersaoTiss.V_2_01_03),
        new CBO( "2231.32", "Ginecologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.32", "Médico de mulheres", VersaoTiss.V_2_01_03),
        new CBO( "2231.32", "Médico ginecologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.32", "Médico ginecologista e obstetra", VersaoTiss.V_2_01_03),
        new CBO( "2231.32", "Médico obstetra", VersaoTiss.V_2_01_03),
        new CBO( "2232.32", "Cirurgião dentista - odontologista legal", VersaoTiss.V_2_01_03),
        new CBO( "2231.33", "Hematologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.33", "Médico hematologista", VersaoTiss.V_2_01_03),
        new CBO( "2235.30", "Enfermeiro do trabalho", VersaoTiss.V_2_01_03),
        new CBO( "2231.34", "Hemoterapeuta", VersaoTiss.V_2_01_03),
        new CBO( "2231.34", "Médico em hemoterapia", VersaoTiss.V_2_01_03),
        new CBO( "2231.34", "Médico hemoterapeuta", VersaoTiss.V_2_01_03),
        new CBO( "2231.35", "Médico homeopata", VersaoTiss.V_2_01_03),
        new CBO( "2231.36", "Infectologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.36", "Médico de doenças infecciosas e parasitárias", VersaoTiss.V_2_01_03),
        new CBO( "2231.36", "Médico infectologista", VersaoTiss.V_2_01_03),
        new CBO( "2232.36", "Cirurgião dentista - odontopediatra", VersaoTiss.V_2_01_03),
        new CBO( "2232.36", "Dentista de criança", VersaoTiss.V_2_01_03),
        new CBO( "2231.37", "Médico legista", VersaoTiss.V_2_01_03),
        new CBO( "2232.36", "Odontopediatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.38", "Cirurgião de mama", VersaoTiss.V_2_01_03),
        new CBO( "2231.38", "Cirurgião mastologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.38", "Mastologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.38", "Médico mastologista", VersaoTiss.V_2_01_03),
        new CBO( "2235.35", "Enfermeiro nefrologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.39", "Médico nefrologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.40", "Médico neurocirurgião", VersaoTiss.V_2_01_03),
        new CBO( "2231.40", "Médico neurocirurgião pediátrico", VersaoTiss.V_2_01_03),
        new CBO( "2231.40", "Neurocirurgião", VersaoTiss.V_2_01_03),
        new CBO( "2231.40", "Neurocirurgião pediátrico", VersaoTiss.V_2_01_03),
        new CBO( "2232.40", "Cirurgião dentista - ortopedista e ortodontista", VersaoTiss.V_2_01_03),
        new CBO( "2232.40", "Dentista de aparelho", VersaoTiss.V_2_01_03),
        new CBO( "2231.41", "Médico neurofisiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.41", "Neurofisiologista", VersaoTiss.V_2_01_03),
        new CBO( "2232.40", "Ortodontista", VersaoTiss.V_2_01_03),
        new CBO( "2232.40", "Ortodontólogo", VersaoTiss.V_2_01_03),
        new CBO( "2232.40", "Ortopedista maxilar", VersaoTiss.V_2_01_03),
        new CBO( "2231.42", "Médico neurologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.42", "Médico neuropediatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.42", "Neurologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.42", "Neuropediatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.43", "Médico nutrologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.43", "Médico nutrólogo", VersaoTiss.V_2_01_03),
        new CBO( "2231.43", "Nutrologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.44", "Cirurgião oftalmológico", VersaoTiss.V_2_01_03),
        new CBO( "2235.40", "Enfermeiro de berçário", VersaoTiss.V_2_01_03),
        new CBO( "2235.40", "Enfermeiro neonatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.44", "Médico oftalmologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.44", "Oftalmologista", VersaoTiss.V_2_01_03),
        new CBO( "2232.44", "Cirurgião dentista - patologista bucal", VersaoTiss.V_2_01_03),
        new CBO( "2231.45", "Médico cancerologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.45", "Médico oncologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.45", "Oncologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Cirurgião de mão", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Cirurgião ortopedista", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Cirurgião traumatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Médico cirurgião de mão", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Médico de medicina esportiva", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Médico ortopedista", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Médico ortopedista e traumatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Médico traumatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Ortopedista", VersaoTiss.V_2_01_03),
        new CBO( "2231.46", "Traumatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.47", "Cirurgião otorrinolaringologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.47", "Médico otorrinolaringologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.47", "Otorrino", VersaoTiss.V_2_01_03),
        new CBO( "2231.47", "Otorrinolaringologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.48", "Médico laboratorista", VersaoTiss.V_2_01_03),
        new CBO( "2231.48", "Médico patologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.48", "Médico patologista clínico", VersaoTiss.V_2_01_03),
        new CBO( "2231.48", "Patologista clínico", VersaoTiss.V_2_01_03),
        new CBO( "2232.48", "Cirurgião dentista - periodontista", VersaoTiss.V_2_01_03),
        new CBO( "2232.48", "Dentista de gengivas", VersaoTiss.V_2_01_03),
        new CBO( "2235.45", "Enfermeira parteira", VersaoTiss.V_2_01_03),
        new CBO( "2235.45", "Enfermeiro obstétrico", VersaoTiss.V_2_01_03),
        new CBO( "2231.49", "Médico de criança", VersaoTiss.V_2_01_03),
        new CBO( "2231.49", "Médico pediatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.49", "Neonatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.49", "Pediatra", VersaoTiss.V_2_01_03),
        new CBO( "2232.48", "Periodontista", VersaoTiss.V_2_01_03),
        new CBO( "2231.50", "Médico perito", VersaoTiss.V_2_01_03),
        new CBO( "2231.51", "Médico pneumologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.51", "Médico pneumotisiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.51", "Pneumologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.51", "Pneumotisiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.51", "Tisiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.52", "Cirurgião proctologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.52", "Médico proctologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.52", "Proctologista", VersaoTiss.V_2_01_03),
        new CBO( "2232.52", "Cirurgião dentista - protesiólogo bucomaxilofacial", VersaoTiss.V_2_01_03),
        new CBO( "2231.53", "Médico psicanalista", VersaoTiss.V_2_01_03),
        new CBO( "2231.53", "Médico psicoterapeuta", VersaoTiss.V_2_01_03),
        new CBO( "2231.53", "Médico psiquiatra", VersaoTiss.V_2_01_03),
        new CBO( "2231.53", "Neuropsiquiatra", VersaoTiss.V_2_01_03),
        new CBO( "2232.52", "Protesista bucomaxilofacial", VersaoTiss.V_2_01_03),
        new CBO( "2231.53", "Psiquiatra", VersaoTiss.V_2_01_03),
        new CBO( "2235.50", "Enfermeiro psiquiátrico", VersaoTiss.V_2_01_03),
        new CBO( "2231.54", "Médico em radioterapia", VersaoTiss.V_2_01_03),
        new CBO( "2231.54", "Médico radioterapeuta", VersaoTiss.V_2_01_03),
        new CBO( "2231.55", "Médico reumatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.55", "Reumatologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.56", "Epidemiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.56", "Médico de saúde pública", VersaoTiss.V_2_01_03),
        new CBO( "2231.56", "Médico epidemiologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.56", "Médico higienista", VersaoTiss.V_2_01_03),
        new CBO( "2231.56", "Médico sanitarista", VersaoTiss.V_2_01_03),
        new CBO( "2231.57", "Andrologista", VersaoTiss.V_2_01_03),
        new CBO( "2232.56", "Cirurgião dentista - protesista", VersaoTiss.V_2_01_03),
        new CBO( "2231.57", "Cirurgião urológico", VersaoTiss.V_2_01_03),
        new CBO( "2231.57", "Cirurgião urologista", VersaoTiss.V_2_01_03),
        new CBO( "2231.57", "Médico urologista", VersaoTiss.V_2_01_03),
        new CBO( "2231-F3", "Médico Cirurgião Vascular", VersaoTiss.V_2_02_03),
        new CBO( "2231-F4", "Médico Cancerologista Pediátrico", VersaoTiss.V_2_02_03),
        new CBO( "2231-F5", "Médico Cancerologista Cirúrgico", VersaoTiss.V_2_02_03),
        new CBO( "2231-F6", "Médico Cancerologista Clínico", VersaoTiss.V_2_02_03),
        new CBO( "2231-F7", "Médico em Medicina de Família e comunidade", VersaoTiss.V_2_02_03),
        new CBO( "2231-F8", "Médico em Medicina Preventiva e Social", VersaoTiss.V_2_02_03),
        new CBO( "2232.56", "Odontólogo protesista", VersaoTiss.V_2_01_03),
        new CBO( "2232.56", "Protesista", VersaoTiss.V_2_01_03),
        new CBO( "2231.57", "Urologista", VersaoTiss.V_2_01_03),
        new CBO( "2235.55", "Enfermeiro puericultor e pediátrico", VersaoTiss.V_2_01_03),
        new CBO( "2232.60", "Cirurgião dentista - radiologista", VersaoTiss.V_2_01_03),
        new CBO( "2232.60", "Odontoradiologista", VersaoTiss.V_2_01_03),
        new CBO( "2235.60", "Enfermeiro de saúde publica", VersaoTiss.V_2_01_03),
        new CBO( "2235.60", "Enfermeiro sanitarista", VersaoTiss.V_2_01_03),
        new CBO( "2232.64", "Cirurgião dentista - reabilitador oral", VersaoTiss.V_2_01_03),
        new CBO( "2232.68", "Cirurgião dentista - traumatologista bucomaxilofacial", VersaoTiss.V_2_01_03),
        new CBO( "2232.68", "Cirurgião oral e maxilofacial", VersaoTiss.V_2_01_03),
        new CBO( "2232.68", "Odontólogo (cirurgia e traumatologia bucomaxilofacial)", VersaoTiss.V_2_01_03),
        new CBO( "2232.72", "Cirurgião dentista de saúde coletiva", VersaoTiss.V_2_01_03),
        new CBO( "2232.72", "Dentista de sáude coletiva", VersaoTiss.V_2_01_03),
        new CBO( "2232.72", "Odontologista social", VersaoTiss.V_2_01_03),
        new CBO( "2232.72", "Odontólogo de saúde coletiva", VersaoTiss.V_2_01_03),
        new CBO( "2232.72", "Odontólogo de saúde pública", VersaoTiss.V_2_01_03),
        new CBO( "2251.30", "Médico de família e comunidade", VersaoTiss.V_3_00_01),
        new CBO( "2394.25", "Psicopedagogo", VersaoTiss.V_2_01_03),
        new CBO( "2515", "PSICÓLOGOS E PSICANALISTAS", VersaoTiss.V_2_01_03),
        new CBO( "2515.05", "Psicólogo da educação", VersaoTiss.V_2_01_03),
        new CBO( "2515.05", "Psicólogo educacional", VersaoTiss.V_2_01_03),
        new CBO( "2515.05", "Psicólogo escolar", VersaoTiss.V_2_01_03),
        new CBO( "2516.05", "Assistente social", VersaoTiss.V_2_01_03),
        new CBO( "2515.10", "Psicólogo acupunturista", VersaoTiss.V_2_01_03),
        new CBO( "2515.10", "Psicólogo clínico", VersaoTiss.V_2_01_03),
        new CBO( "2515.10", "Psicólogo da saúde", VersaoTiss.V_2_01_03),
        new CBO( "2515.10", "Psicoterapeuta", VersaoTiss.V_2_01_03),
        new CBO( "2515.10", "Terapeuta", VersaoTiss.V_2_01_03),
        new CBO( "2521.05", "Administrador", VersaoTiss.V_2_01_03),
        new CBO( "2515.15", "Psicólogo desportivo", VersaoTiss.V_2_01_03),
        new CBO( "2515.15", "Psicólogo do esporte", VersaoTiss.V_2_01_03),
        new CBO( "2515.20", "Psicólogo hospitalar", VersaoTiss.V_2_01_03),
        new CBO( "2515.25", "Psicólogo criminal", VersaoTiss.V_2_01_03),
        new CBO( "2515.25", "Psicólogo forense", VersaoTiss.V_2_01_03),
        new CBO( "2515.25", "Psicólogo jurídico", VersaoTiss.V_2_01_03),
        new CBO( "2515.30", "Psicólogo social", VersaoTiss.V_2_01_03),
        new CBO( "2515.35", "Psicólogo do trânsito", VersaoTiss.V_2_01_03),
        new CBO( "2515.40", "Psicólogo do trabalho", VersaoTiss.V_2_01_03),
        new CBO( "2515.40", "Psicólogo organizacional", VersaoTiss.V_2_01_03),
        new CBO( "2515.45", "Neuropsicólogo", VersaoTiss.V_2_01_03),
        new CBO( "2515.50", "Psicanalista", VersaoTiss.V_2_01_03),
        new CBO( "3011.05", "Laboratorista - exclusive análises clínicas", VersaoTiss.V_2_01_03),
        new CBO( "3135.05", "Técnico em laboratório óptico", VersaoTiss.V_2_01_03),
        new CBO( "3134.10", "Técnico em instrumentação", VersaoTiss.V_2_01_03),
        new CBO( "3225", "TÉCNICOS EM PRÓTESES ORTOPÉDICAS", VersaoTiss.V_2_01_03),
        new CBO( "3221.05", "Acupunturista", VersaoTiss.V_2_01_03),
        new CBO( "3221.05", "Fitoterapeuta", VersaoTiss.V_2_01_03),
        new CBO( "3221.05", "Terapeuta naturalista", VersaoTiss.V_2_01_03),
        new CBO( "3221.05", "Terapeuta oriental", VersaoTiss.V_2_01_03),
        new CBO( "3222.05", "Técnico de enfermagem", VersaoTiss.V_2_01_03),
        new CBO( "3222.05", "Técnico de enfermagem socorrista", VersaoTiss.V_2_01_03),
        new CBO( "3222.05", "Técnico em hemotransfusão", VersaoTiss.V_2_01_03),
        new CBO( "3223.05", "Óptico oftálmico", VersaoTiss.V_2_01_03),
        new CBO( "3223.05", "optico optometrista", VersaoTiss.V_2_01_03),
        new CBO( "3223.05", "optico protesista", VersaoTiss.V_2_01_03),
        new CBO( "3224.05", "Técnico em higiene dental", VersaoTiss.V_2_01_03),
        new CBO( "3225.05", "Protesista (técnico)", VersaoTiss.V_2_01_03),
        new CBO( "3225.05", "Técnico ortopédico", VersaoTiss.V_2_01_03),
        new CBO( "3226.05", "Técnico em imobilizações do aparelho locomotor", VersaoTiss.V_2_01_03),
        new CBO( "3226.05", "Técnico em imobilizações gessadas", VersaoTiss.V_2_01_03),
        new CBO( "3222.10", "Técnico de enfermagem de terapia intensiva", VersaoTiss.V_2_01_03),
        new CBO( "3222.10", "Técnico em hemodiálise", VersaoTiss.V_2_01_03),
        new CBO( "3222.10", "Técnico em UTI", VersaoTiss.V_2_01_03),
        new CBO( "3224.10", "Protético dentário", VersaoTiss.V_2_01_03),
        new CBO( "3221.15", "Homeopata (exceto médico)", VersaoTiss.V_2_01_03),
        new CBO( "3221.15", "Terapeuta crâneo-sacral", VersaoTiss.V_2_01_03),
        new CBO( "3221.15", "Terapeuta holístico", VersaoTiss.V_2_01_03),
        new CBO( "3221.15", "Terapeuta manual", VersaoTiss.V_2_01_03),
        new CBO( "3221.15", "Terapeuta mio-facial", VersaoTiss.V_2_01_03),
        new CBO( "3222.15", "Técnico de enfermagem do trabalho", VersaoTiss.V_2_01_03),
        new CBO( "3222.15", "Técnico de enfermagem em saúde ocupacional", VersaoTiss.V_2_01_03),
        new CBO( "3222.15", "Técnico de enfermagem ocupacional", VersaoTiss.V_2_01_03),
        new CBO( "3224.15", "Atendente de clínica dentária", VersaoTiss.V_2_01_03),
        new CBO( "3224.15", "Atendente de Consultório Dentário", VersaoTiss.V_2_01_03),
        new CBO( "3224.15", "Atendente de gabinete dentário", VersaoTiss.V_2_01_03),
        new CBO( "3224.15", "Atendente de serviço odontólogico", VersaoTiss.V_2_01_03),
        new CBO( "3224.15", "Atendente odontológico", VersaoTiss.V_2_01_03),
        new CBO( "3224.15", "Auxiliar de dentista", VersaoTiss.V_2_01_03),
        new CBO( "3222.20", "Técnico de enfermagem em saúde mental", VersaoTiss.V_2_01_03),
        new CBO( "3222.20", "Técnico de enfermagem psiquiátrica", VersaoTiss.V_2_01_03),
        new CBO( "3224.20", "Auxiliar de Prótese Dentária", VersaoTiss.V_2_01_03),
        new CBO( "3241.05", "Operador de eletroencefalógrafo", VersaoTiss.V_2_01_03),
        new CBO( "3222.25", "Instrumentador cirúrgico", VersaoTiss.V_2_01_03),
        new CBO( "3222.25", "Instrumentador em cirurgia", VersaoTiss.V_2_01_03),
        new CBO( "3222.25", "Instrumentadora cirúrgica", VersaoTiss.V_2_01_03),
        new CBO( "3242.05", "Técnico de laboratório de análises clínicas", VersaoTiss.V_2_01_03),
        new CBO( "3242.05", "Técnico em patologia clínica", VersaoTiss.V_2_01_03),
        new CBO( "3241.10", "Operador de eletrocardiógrafo", VersaoTiss.V_2_01_03),
        new CBO( "3251", "TÉCNICO EM FARMÁCIA E EM MANIPULAÇÃO FARMACÊUTICA", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem de central de material esterelizado (CME)", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem de centro cirúrgico", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem de clínica médica", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem de hospital", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem de saúde pública", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem em hemodiálise", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem em home care", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem em nefrologia", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem em saúde mental", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de enfermagem socorrista", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de ginecologia", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de hipodermia", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de obstetrícia", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar de oftalmologia", VersaoTiss.V_2_01_03),
        new CBO( "3222.30", "Auxiliar em hemotransfusão", VersaoTiss.V_2_01_03),
        new CBO( "3222-B3", "Socorrista habilitado", VersaoTiss.V_2_02_03),
        new CBO( "3242.10", "Auxiliar técnico de laboratório de análises clínicas", VersaoTiss.V_2_01_03),
        new CBO( "3242.10", "Auxiliar técnico em patologia clínica", VersaoTiss.V_2_01_03),
        new CBO( "3251.05", "Auxiliar técnico em laboratório de farmácia", VersaoTiss.V_2_01_03),
        new CBO( "3241.15", "Técnico em hemodinâmica", VersaoTiss.V_2_01_03),
        new CBO( "3241.15", "Técnico em mamografia", VersaoTiss.V_2_01_03),
        new CBO( "3241.15", "Técnico em radiologia", VersaoTiss.V_2_01_03),
        new CBO( "3241.15", "Técnico em radiologia e imagenologia", VersaoTiss.V_2_01_03),
        new CBO( "3241.15", "Técnico em radiologia médica", VersaoTiss.V_2_01_03),
        new CBO( "3241.15", "Técnico em radiologia odontológica", VersaoTiss.V_2_01_03),
        new CBO( "3241.15", "Técnico em tomografia", VersaoTiss.V_2_01_03),
        new CBO( "3222.35", "Auxiliar de enfermagem do trabalho", VersaoTiss.V_2_01_03),
        new CBO( "3222.35", "Auxiliar de enfermagem em saúde ocupacional", VersaoTiss.V_2_01_03),
        new CBO( "3222.35", "Auxiliar de enfermagem ocupacional", VersaoTiss.V_2_01_03),
        new CBO( "3251.10", "Técnico em laboratório de farmácia", VersaoTiss.V_2_01_03),
        new CBO( "3222.40", "Auxiliar de saúde (navegação marítima)", VersaoTiss.V_2_01_03),
        new CBO( "3222.40", "Auxiliar de saúde marítimo", VersaoTiss.V_2_01_03),
        new CBO( "3253.10", "Técnico em imunobiológicos", VersaoTiss.V_2_01_03),
        new CBO( "3251.15", "Técnico em Farmácia", VersaoTiss.V_2_01_03),
        new CBO( "3522", "AGENTES DA SAÚDE E DO MEIO AMBIENTE", VersaoTiss.V_2_01_03),
        new CBO( "3522.10", "Agente de saneamento", VersaoTiss.V_2_01_03),
        new CBO( "3522.10", "Agente de saúde pública", VersaoTiss.V_2_01_03),
        new CBO( "4110.10", "Assistente administrativo", VersaoTiss.V_2_01_03),
        new CBO( "4110.10", "Assistente técnico - no serviço público", VersaoTiss.V_2_01_03),
        new CBO( "4110.10", "Assistente técnico administrativo", VersaoTiss.V_2_01_03),
        new CBO( "4151.20", "Fitotecário", VersaoTiss.V_2_01_03),
        new CBO( "4221.05", "Atendente de clínica veterinária", VersaoTiss.V_2_01_03),
        new CBO( "4221.05", "Atendente de consultório veterinário", VersaoTiss.V_2_01_03),
        new CBO( "4221.10", "Atendente de ambulatório", VersaoTiss.V_2_01_03),
        new CBO( "4221.10", "Atendente de clínica médica", VersaoTiss.V_2_01_03),
        new CBO( "4221.10", "Atendente de consultório médico", VersaoTiss.V_2_01_03),
        new CBO( "4221.15", "Atendente de seguro saúde", VersaoTiss.V_2_01_03),
        new CBO( "5151", "AGENTES COMUNITÁRIOS DE SAÚDE E AFINS", VersaoTiss.V_2_01_03),
        new CBO( "5152", "AUXILIARES DE LABORATÓRIO DA SAÚDE", VersaoTiss.V_2_01_03),
        new CBO( "5132.20", "Cozinheiro de hospital", VersaoTiss.V_2_01_03),
        new CBO( "5151.05", "Agente de saúde", VersaoTiss.V_2_01_03),
        new CBO( "5151.05", "Visitador de saúde", VersaoTiss.V_2_01_03),
        new CBO( "5151.05", "Visitador de saúde em domicílio", VersaoTiss.V_2_01_03),
        new CBO( "5151.10", "Atendente de berçário", VersaoTiss.V_2_01_03),
        new CBO( "5151.10", "Atendente de centro cirúrgico", VersaoTiss.V_2_01_03),
        new CBO( "5151.10", "Atendente de enfermagem", VersaoTiss.V_2_01_03),
        new CBO( "5151.10", "Atendente de enfermagem no serviço doméstico", VersaoTiss.V_2_01_03),
        new CBO( "5151.10", "Atendente de hospital", VersaoTiss.V_2_01_03),
        new CBO( "5151.10", "Atendente de serviço de saúde", VersaoTiss.V_2_01_03),
        new CBO( "5151.10", "Atendente de serviço médico", VersaoTiss.V_2_01_03),
        new CBO( "5151.10", "Atendente hospitalar", VersaoTiss.V_2_01_03),
        new CBO( "5151.10", "Atendente-enfermeiro", VersaoTiss.V_2_01_03),
        new CBO( "5152.10", "Auxiliar de farmácia de manipulação", VersaoTiss.V_2_01_03),
        new CBO( "5134.30", "Copeiro de hospital", VersaoTiss.V_2_01_03),
        new CBO( "5151.15", "Assistente de parto", VersaoTiss.V_2_01_03),
        new CBO( "5151.20", "Auxiliar de sanitarista", VersaoTiss.V_2_01_03),
        new CBO( "5151.20", "Imunizador", VersaoTiss.V_2_01_03),
        new CBO( "5162.10", "Acompanhante de idosos", VersaoTiss.V_2_01_03),
        new CBO( "5162.10", "Cuidador de idosos", VersaoTiss.V_3_00_01),
        new CBO( "5168.05", "Radioestesista", VersaoTiss.V_2_01_03),
        new CBO( "5161.15", "Auxiliar de estética", VersaoTiss.V_2_01_03),
        new CBO( "5161.35", "Massoterapeuta", VersaoTiss.V_2_01_03),
        new CBO( "5193.05", "Auxiliar de enfermagem veterinária", VersaoTiss.V_2_01_03),
        new CBO( "5193.05", "Auxiliar de veterinário", VersaoTiss.V_2_01_03),
        new CBO( "5193.05", "Enfermeiro veterinário", VersaoTiss.V_2_01_03),
        new CBO( "5211.30", "Atendente de farmácia - balconista", VersaoTiss.V_2_01_03),
        new CBO( "6233.15", "Auxiliar de incubação", VersaoTiss.V_2_01_03),
        new CBO( "6233.15", "Operador de incubadora", VersaoTiss.V_2_01_03),
        new CBO( "7411.05", "Instrumentista de precisão", VersaoTiss.V_2_01_03),
        new CBO( "7664.20", "Auxiliar de radiologia (revelação fotográfica)", VersaoTiss.V_2_01_03),
        new CBO( "7823.10", "Motorista de ambulância", VersaoTiss.V_2_01_03),
        new CBO( "9151.05", "Instrumentista de laboratório (manutenção)", VersaoTiss.V_2_01_03),
        new CBO( "9153.05", "Técnico em manutenção de equipamentos e instrumentos médico hospitalares", VersaoTiss.V_2_01_03),
        new CBO( "2236.25", "Fisioterapeuta respiratória", VersaoTiss.V_2_01_03),
        new CBO( "2236.30", "Fisioterapeuta neurofuncional", VersaoTiss.V_2_01_03),
        new CBO( "2236.35", "Fisioterapeuta traumato-ortopédica funcional", VersaoTiss.V_2_01_03),
        new CBO( "2236.40", "Fisioterapeuta osteopata", VersaoTiss.V_2_01_03),
        new CBO( "2236.45", "Fisioterapeuta quiropraxista", VersaoTiss.V_2_01_03),
        new CBO( "2236.50", "Fisioterapeuta acupunturista", VersaoTiss.V_2_01_03),
        new CBO( "2236.55", "Fisioterapeuta esportivo", VersaoTiss.V_2_01_03),
        new CBO( "2236.60", "Fisioterapeuta do trabalho", VersaoTiss.V_2_01_03),
        new CBO( "2234.35", "Farmacêutico industrial", VersaoTiss.V_3_03_03),
        new CBO( "2234.30", "Farmacêutico em saúde pública", VersaoTiss.V_3_03_03),
        new CBO( "2234.15", "Farmacêutico analista clínico", VersaoTiss.V_3_03_03),
        new CBO( "2234.20", "Farmacêutico de alimentos", VersaoTiss.V_3_03_03),
        new CBO( "2234.40", "Farmacêutico toxicologista", VersaoTiss.V_3_03_03),
        new CBO( "2234.45", "Farmacêutico hospitalar e clínico", VersaoTiss.V_3_03_03),
        new CBO( "2234.25", "Farmacêutico práticas integrativas e complementares", VersaoTiss.V_3_03_03),
        new CBO( "2235.65", "Enfermeiro da estratégia de saúde da família", VersaoTiss.V_3_03_03),
        new CBO( "2235.70", "Perfusionista", VersaoTiss.V_3_03_03),
        new CBO( "2237.05", "Dietista", VersaoTiss.V_3_03_03),
        new CBO( "2238.45", "Fonoaudiólogo em voz", VersaoTiss.V_3_03_03),
        new CBO( "2238.30", "Fonoaudiólogo em linguagem", VersaoTiss.V_3_03_03),
        new CBO( "2238.25", "Fonoaudiólogo em disfagia", VersaoTiss.V_3_03_03),
        new CBO( "2238.35", "Fonoaudiólogo em motricidade orofacial", VersaoTiss.V_3_03_03),
        new CBO( "2238.40", "Fonoaudiólogo em saúde coletiva", VersaoTiss.V_3_03_03),
        new CBO( "2238.20", "Fonoaudiólogo em audiologia", VersaoTiss.V_3_03_03),
        new CBO( "2238.15", "Fonoaudiólogo educacional", VersaoTiss.V_3_03_03),
        new CBO( "2251.54", "Médico antroposófico", VersaoTiss.V_3_03_03),
        new CBO( "2253.35", "Médico patologista clínico - medicina laboratorial", VersaoTiss.V_3_03_03),
        new CBO( "2253.45", "Médico hiperbarista", VersaoTiss.V_3_03_03),
        new CBO( "2253.40", "Médico hemoterapeuta", VersaoTiss.V_3_03_03),
        new CBO( "2232.76", "Cirurgião dentista - odontologia do trabalho", VersaoTiss.V_3_03_03),
        new CBO( "2232.80", "Cirurgião dentista - dentística", VersaoTiss.V_3_03_03),
        new CBO( "2232.84", "Cirurgião dentista - disfunção temporomandibular e dor orofacial", VersaoTiss.V_3_03_03),
        new CBO( "2232.88", "Cirurgião dentista - odontologia para pacientes com necessidades especiais", VersaoTiss.V_3_03_03),
        new CBO( "2232.93", "Cirurgião-dentista da estratégia de saúde da família", VersaoTiss.V_3_03_03),
        new CBO( "2251.22", "Médico cancerologista pediátrico", VersaoTiss.V_3_03_03),
        new CBO( "2251.42", "Médico da estratégia de saúde da família", VersaoTiss.V_3_03_03),
        new CBO( "2251.51", "Médico anestesiologista", VersaoTiss.V_3_03_03),
        new CBO( "2252.03", "Médico em cirurgia vascular", VersaoTiss.V_3_03_03),
        new CBO( "2252.90", "Médico cancerologista cirúrgico", VersaoTiss.V_3_03_03),
        new CBO( "2252.95", "Médico cirurgião da mão", VersaoTiss.V_3_03_03),
        new CBO( "2241.10", "Ludomotricista", VersaoTiss.V_4_00_00),
        new CBO( "2241.15", "Preparador de atleta", VersaoTiss.V_4_00_00),
        new CBO( "2241.20", "Preparador físico", VersaoTiss.V_4_00_00),
        new CBO( "2241.25", "Técnico de desporto individual e coletivo (exceto futebol)", VersaoTiss.V_4_00_00),
        new CBO( "2241.30", "Técnico de laboratório e fiscalização desportiva", VersaoTiss.V_4_00_00),
        new CBO( "2241.35", "Treinador profissional de futebol", VersaoTiss.V_4_00_00),
        new CBO( "2263.05", "Musicoterapeuta", VersaoTiss.V_4_00_00),
        new CBO( "2394.40", "Neuropsicopedagogo clínico", VersaoTiss.V_4_00_01),
        new CBO( "2394.45", "Neuropsicopedagogo institucional", VersaoTiss.V_4_00_01),
        new CBO( "2239.15", "Psicomotricista", VersaoTiss.V_4_00_01),
        new CBO( "2263.10", "Arteterapeuta", VersaoTiss.V_4_00_01),
        new CBO( "2263.15", "Equoterapeuta", VersaoTiss.V_4_00_01),
        new CBO( "2241.40", "Profissional de educação física na saúde", VersaoTiss.V_4_00_01),
        new CBO( "2261.05", "Quiropraxista", VersaoTiss.V_4_00_01),
        new CBO( "2261.10", "Osteopata", VersaoTiss.V_4_00_01),
        new CBO( "2263.20", "Naturólogo", VersaoTiss.V_4_00_01),
        new CBO( "3221.35", "Doula", VersaoTiss.V_4_00_01),
        new CBO( "2251.20", "Cardiologista (2251.20)", VersaoTiss.V_4_00_01),
        new CBO( "2251.25", "Médico Clínico", VersaoTiss.V_4_00_01) };
	
	/**
	 * Returns the rows visible for a TISS version. A null argument means no filtering and gives
	 * back the table itself. Otherwise a freshly built array holds, in table order, the rows whose
	 * version number is at or below the argument's. The filtered array is new on every call, but
	 * its elements are the same CBO objects as in the table, so changing a field on one of them
	 * changes it for getCBO and getDescCBO as well.
	 */
	public static CBO[] getCBOS( VersaoTiss versaoTiss ) {
		
		// The null branch hands out the static array object itself, not a copy. A caller that
		// writes into the returned array, for example setting a slot to another CBO, alters the
		// shared table for every later lookup. The filtered branch below does not share its array
		// this way.
		if ( versaoTiss == null )
			return cbos;
		
		// The local name shadows the static field, which is why the right-hand side must be
		// qualified as CBOS.cbos. Arrays.asList wraps the existing array as a fixed-size list view
		// rather than copying it. Streaming that view reads the current slots in index order.
		List<CBO> cbos = Arrays.asList( CBOS.cbos );
		
		// A row passes when its tag's number is less than or equal to the requested number, so
		// equal versions are kept. For example, asked with V_2_02_03, the "2231-F3" row tagged
		// V_2_02_03 passes because the two numbers are equal. The sequential stream keeps the
		// table's order in the collected list. The test reads getNumero() on both sides for every
		// row, so the argument must already be non-null here, which the check above guarantees.
		List<CBO> cbosPorVersao = cbos.stream().filter( c -> c.versaoTiss.getNumero() <= versaoTiss.getNumero() ).collect( Collectors.toList() );
		
		// The target array is sized from the filtered list, so toArray fills it exactly and
		// returns that same array with no trailing nulls. When no row passes, the result is an
		// empty array of length zero rather than null. Callers can iterate it without a null
		// check.
		return cbosPorVersao.toArray( new CBO[ cbosPorVersao.size() ] );
		
	}
	
	/**
	 * Finds a row by its exact code, ignoring case, so "2231-f3" finds "2231-F3". No trimming or
	 * reformatting is done: " 2231.04" or "223104" return null. The search covers the whole table
	 * whatever each row's version tag is. A null argument matches nothing, because
	 * equalsIgnoreCase returns false for null, so the method returns null.
	 */
	public static CBO getCBO( String codigo ) {
		// The scan runs in array order and stops at the first hit. A code shared by several rows
		// always resolves to the earliest one. For example, "1312.05" returns the "Diretor
		// clínico" row and never "Diretor médico-hospitalar", and "2231.04" returns
		// "Anestesiologista".
		for ( CBO cbo : cbos )
			if ( cbo.codigo.equalsIgnoreCase( codigo ) )
				return cbo ;
		// Reached only after every row has been compared without a match. Callers must handle null
		// for unknown or malformed codes.
		return null;
	}

	/**
	 * Finds a row by its description, ignoring case but not accents or surrounding spaces. Like
	 * getCBO, it ignores version tags and returns the first match in table order. That matters
	 * where a description repeats. "Médico anestesiologista" exists under "2231.04" and under
	 * "2251.51", and this returns the "2231.04" row. Likewise "Médico hemoterapeuta" resolves to
	 * "2231.34" rather than "2253.40". A null argument matches no row and yields null.
	 */
	public static CBO getDescCBO( String descricao ) {
		// Because the comparison ignores case, "Médico Clínico" near the end of the table is
		// shadowed by the earlier "Médico clínico" under "2231.15". A search for either spelling
		// returns the "2231.15" row, so the "2251.25" row cannot be reached through this method.
		for ( CBO cbo : cbos )
			if ( cbo.descricao.equalsIgnoreCase( descricao ) )
				return cbo ;
		// Null signals that no description matched after a full scan. Callers must check for it
		// before reading codigo or versaoTiss.
		return null;
	}

}
