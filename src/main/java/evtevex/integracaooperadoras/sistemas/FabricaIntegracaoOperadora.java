/*
 * Maps an operator-integration protocol to a concrete integration object built from a
 * configuration XML and an agreement code. The last object built by the two enum-based factory
 * methods is kept in one static field, which getIntegracaoOperadora returns. Callers name the
 * protocol either directly or by its description, which the nested enum resolves by a
 * case-insensitive match. The enum also resolves one-letter codes and lists the protocols offered
 * for selection. The field is static, so every caller shares it and each successful build through
 * those two methods replaces it.
 */
package evtevex.integracaooperadoras.sistemas;

import evtevex.integracaooperadoras.sistemas.agsi.IntegracaoOperadoraAGSI;
import evtevex.integracaooperadoras.sistemas.ipmsaude.IntegracaoOperadoraIPMSaude;
import evtevex.integracaooperadoras.sistemas.mksaude.IntegracaoOperadoraMKSaude;
import evtevex.integracaooperadoras.sistemas.sdh.IntegracaoOperadoraSDH;
import evtevex.integracaooperadoras.sistemas.simus.IntegracaoOperadoraSimus;
import evtevex.integracaooperadoras.sistemas.sline.IntegracaoOperadoraSLine;
import evtevex.integracaooperadoras.sistemas.unimed.baixamogiana.IntegracaoOperadoraBaixaMogiana;
import evtevex.integracaooperadoras.sistemas.unimed.guaxupe.IntegracaoOperadoraGuaxupe;
import evtevex.integracaooperadoras.sistemas.unimed.ibitinga.IntegracaoOperadoraUnimedIbitinga;
import evtevex.integracaooperadoras.sistemas.unimed.pr.IntegracaoOperadoraPR;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.IntegracaoOperadoraUnimedValeSinos;
import evtevex.integracaooperadoras.sistemas.unimed.uberaba.IntegracaoOperadoraUnimedUberaba;
import evtevex.integracaooperadoras.sistemas.unimed.vtrp.IntegracaoOperadoraUnimedVTRP;
import evtevex.integracaooperadoras.sistemas.unimed.vtrppdf.IntegracaoOperadoraUnimedVTRPPdf;
import evtevex.integracaooperadoras.sistemas.upy.IntegracaoOperadoraUpy;

public class FabricaIntegracaoOperadora {

	/**
	 * Shared by all callers: written on each successful match by
	 * novaIntegracaoOperadoraComParametro and by the enum-taking novaIntegracaoOperadora, read by
	 * getIntegracaoOperadora, and left as it was whenever a factory method returns null.
	 */
	private static AbstractIntegracaoOperadora integracaoOperadora = null;


	/**
	 * Handles all fifteen protocols, and only VTRP receives the extra parametro array; every other
	 * constructor ignores it. A null protocol returns null without touching the shared field, so a
	 * later getIntegracaoOperadora still returns the previous object.
	 */
	public static AbstractIntegracaoOperadora novaIntegracaoOperadoraComParametro(ProtocoloIntegracaoOperadora protocolo, String xml, int codigoConvenio, Object[] parametro) {
		if (protocolo == null)
			return null;

		if (protocolo == ProtocoloIntegracaoOperadora.UPY) {
			integracaoOperadora = new IntegracaoOperadoraUpy(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.IBI) {
			integracaoOperadora = new IntegracaoOperadoraUnimedIbitinga(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.VTRP) {
			integracaoOperadora = new IntegracaoOperadoraUnimedVTRP(xml, codigoConvenio, parametro);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.MK) {
			integracaoOperadora = new IntegracaoOperadoraMKSaude(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.SDH) {
			integracaoOperadora = new IntegracaoOperadoraSDH(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.SINOS) {
			integracaoOperadora = new IntegracaoOperadoraUnimedValeSinos(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.UBERABA) {
			integracaoOperadora = new IntegracaoOperadoraUnimedUberaba(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.IPMSAUDE) {
			integracaoOperadora = new IntegracaoOperadoraIPMSaude(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.SIMUS) {
			integracaoOperadora = new IntegracaoOperadoraSimus(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.UNIMEDPR) {
			integracaoOperadora = new IntegracaoOperadoraPR(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.UNIMEDGUAXUPE) {
			integracaoOperadora = new IntegracaoOperadoraGuaxupe(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.SLINE) {
			integracaoOperadora = new IntegracaoOperadoraSLine(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.AGSI) {
			integracaoOperadora = new IntegracaoOperadoraAGSI(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.UNIMEDBXMOGIANA) {
			integracaoOperadora = new IntegracaoOperadoraBaixaMogiana(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.VTRP_PDF) {
			integracaoOperadora = new IntegracaoOperadoraUnimedVTRPPdf(xml, codigoConvenio);
		}
		else {
			return null;
		}

		return integracaoOperadora;
	}

	/**
	 * Same dispatch without the extra parameter, but only thirteen protocols are handled and VTRP
	 * uses its two-argument constructor. UNIMEDBXMOGIANA and VTRP_PDF fall through to the else
	 * branch and return null, leaving the shared field unchanged.
	 */
	public static AbstractIntegracaoOperadora novaIntegracaoOperadora(ProtocoloIntegracaoOperadora protocolo, String xml, int codigoConvenio) {
		if (protocolo == null)
			return null;

		if (protocolo == ProtocoloIntegracaoOperadora.UPY) {
			integracaoOperadora = new IntegracaoOperadoraUpy(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.IBI) {
			integracaoOperadora = new IntegracaoOperadoraUnimedIbitinga(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.VTRP) {
			integracaoOperadora = new IntegracaoOperadoraUnimedVTRP(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.MK) {
			integracaoOperadora = new IntegracaoOperadoraMKSaude(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.SDH) {
			integracaoOperadora = new IntegracaoOperadoraSDH(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.SINOS) {
			integracaoOperadora = new IntegracaoOperadoraUnimedValeSinos(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.UBERABA) {
			integracaoOperadora = new IntegracaoOperadoraUnimedUberaba(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.IPMSAUDE) {
			integracaoOperadora = new IntegracaoOperadoraIPMSaude(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.SIMUS) {
			integracaoOperadora = new IntegracaoOperadoraSimus(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.UNIMEDPR) {
			integracaoOperadora = new IntegracaoOperadoraPR(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.UNIMEDGUAXUPE) {
			integracaoOperadora = new IntegracaoOperadoraGuaxupe(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.SLINE) {
			integracaoOperadora = new IntegracaoOperadoraSLine(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.AGSI) {
			integracaoOperadora = new IntegracaoOperadoraAGSI(xml, codigoConvenio);
		}
		else {
			return null;
		}

		return integracaoOperadora;
	}

	/**
	 * Resolves the description through getProtocoloDescricao, which ignores case, so "upy lab"
	 * yields UPY. It then builds only UPY, Unimed Ibitinga or Data Health. Any other description
	 * returns null, including valid ones such as "SIMUS". The object is returned directly and
	 * never stored, so getIntegracaoOperadora does not see it.
	 */
	public static AbstractIntegracaoOperadora novaIntegracaoOperadora(String descricaoProtocolo, String xml, int codigoConvenio) {
		ProtocoloIntegracaoOperadora protocolo = ProtocoloIntegracaoOperadora.getProtocoloDescricao(descricaoProtocolo);

		if (protocolo == null)
			return null;

		if (protocolo == ProtocoloIntegracaoOperadora.UPY) {
			return new IntegracaoOperadoraUpy(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.IBI) {
			return new IntegracaoOperadoraUnimedIbitinga(xml, codigoConvenio);
		}
		else if (protocolo == ProtocoloIntegracaoOperadora.SDH) {
			return new IntegracaoOperadoraSDH(xml, codigoConvenio);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns whatever the last successful enum-based build or setIntegracaoOperadora stored, or
	 * null if neither has run yet.
	 */
	public static AbstractIntegracaoOperadora getIntegracaoOperadora() {
		return integracaoOperadora;
	}

	/**
	 * Although this is an instance method, it overwrites the static field, so the new value is
	 * what every caller of getIntegracaoOperadora receives.
	 */
	public void setIntegracaoOperadora(AbstractIntegracaoOperadora integracaoOperadora) {
		FabricaIntegracaoOperadora.integracaoOperadora = integracaoOperadora;
	}


	/**
	 * Each constant carries two values: a display description, returned by toString and matched by
	 * getProtocoloDescricao, and a one-letter code matched by getProtocoloCodigo. All fifteen
	 * letters differ, so a code lookup finds at most one constant.
	 */
	static public enum ProtocoloIntegracaoOperadora {
		UPY("UPY Lab", "U"),
		IBI("Unimed Ibitinga", "I"),
		VTRP("Unimed VTRP", "V"),
		MK("MK Saúde", "M"),
		SDH("Data Health", "D"),
		SINOS("Unimed Vale dos Sinos", "S"),
		UBERABA("Unimed Uberaba", "B"),
		IPMSAUDE("IPM Saúde", "P"),
		SIMUS("SIMUS", "A"),
		UNIMEDPR("Unimed PR", "R"),
		UNIMEDGUAXUPE("Unimed Guaxupé", "G"),
		SLINE("SLine", "L"),
		AGSI("AGSI Sistemas", "Y"),
		UNIMEDBXMOGIANA("Unimed Bx. Mogiana", "X"),
		VTRP_PDF("Unimed VTRP PDF", "T");

		private String descricao = null;
		private String codigo = null;


		ProtocoloIntegracaoOperadora(String descricao, String codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}

		/**
		 * Compares against descricao ignoring case and returns the first match in declaration
		 * order. A null or unknown name matches nothing and yields null, because equalsIgnoreCase
		 * returns false for a null argument.
		 */
		public static ProtocoloIntegracaoOperadora getProtocoloDescricao(String nomeIntegracaoOperadora) {
			for (ProtocoloIntegracaoOperadora protocolo : values()) {
				if (protocolo.descricao.equalsIgnoreCase(nomeIntegracaoOperadora))
					return protocolo;
			}

			return null;
		}

		// MK e VTRP PDF ficam fora da lista, por isso o tamanho - 2
		public static ProtocoloIntegracaoOperadora[] getOperadoras() {
			// The array length assumes exactly two constants are filtered out below: fifteen
			// constants give thirteen slots, filled in declaration order. Excluding one more
			// protocol without changing the subtraction would overflow the array with
			// ArrayIndexOutOfBoundsException. Excluding fewer would leave null slots at the end.
			ProtocoloIntegracaoOperadora[] operadoras = new ProtocoloIntegracaoOperadora[ProtocoloIntegracaoOperadora.values().length - 2];
			Integer contador = 0;

			for (ProtocoloIntegracaoOperadora protocoloIntegracaoOperadora : ProtocoloIntegracaoOperadora.values()) {
				// The filter compares codes, not identities, so any constant whose letter equals
				// the MK or VTRP_PDF code would be dropped as well.
				if (isNotMK(protocoloIntegracaoOperadora.codigo) && isNotUnimedVtrpPdf(protocoloIntegracaoOperadora.codigo)) {
					operadoras[contador++] = protocoloIntegracaoOperadora;
				}
			}

			return operadoras;
		}

		/**
		 * Relies on codigo being non-null, which every constant's constructor argument provides.
		 */
		private static boolean isNotUnimedVtrpPdf(String codigo) {
			return !codigo.equals(VTRP_PDF.codigo);
		}

		private static boolean isNotMK(String codigo) {
			return !codigo.equals(MK.codigo);
		}

		/**
		 * Ignores case, so "u" and "U" both give UPY; a null or unknown letter returns null. The
		 * per-constant null check always passes, because values() holds no null entries.
		 */
		public static ProtocoloIntegracaoOperadora getProtocoloCodigo(String codigo) {
			for (ProtocoloIntegracaoOperadora protocolo : values()) {
				if ((null != protocolo) && protocolo.codigo.equalsIgnoreCase(codigo))
					return protocolo;
			}

			return null;
		}

		public String getDescricao() {
			return descricao;
		}

		public String getCodigo() {
			return codigo;
		}

		@Override
		public String toString() {
			// Returns the same text that getProtocoloDescricao matches, so a displayed value can
			// be turned back into its constant.
			return descricao;
		}
	}
}
