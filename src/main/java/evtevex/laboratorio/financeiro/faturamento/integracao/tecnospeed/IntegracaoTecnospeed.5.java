package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import static evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao.*;

import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.TipoDado;

public class IntegracaoTecnospeed {

	/*
	 * Monetary fields of the service-provision values group, each listing the
	 * municipal standards that use it.
	 */
	class GrupoValoresServicoPrestado extends Grupo {
		/**
		 * Each field carries its own standards list, so supporting a new standard means adding it
		 * to every array below where it applies. Because this is a non-static inner class,
		 * creating an instance needs an enclosing IntegracaoTecnospeed.
		 */
		Campo valorServicos = new Campo("ValorServicos", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, ABRASF_2, ABRASF_2_2, ABRASF_2_1, LONDRINA, IPM, FIORILLI, SIGISS, E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor dos serviços");
		/**
		 * Deductions include ISSONLINE, which the ValorServicos list does not.
		 */
		Campo valorDeducoes = new Campo("ValorDeducoes", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, IPM, FIORILLI, E_GOVERNE, AMTEC,
				SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor das deduções");
		/**
		 * Unlike COFINS, INSS, IR and CSLL, the PIS list omits FGMAISS_OFFLINE, so the five
		 * federal tax fields are not interchangeable when editing.
		 */
		Campo valorPis = new Campo("ValorPis", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, NOTA_CONTROL, IPM,
				FIORILLI, SIGISS, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do PIS");
		Campo valorCofins = new Campo("ValorCofins", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA,
				NOTA_CONTROL, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do COFINS");
		Campo valorInss = new Campo("ValorInss", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, NOTA_CONTROL, IPM,
				FIORILLI, SIGISS, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do INSS");
		/**
		 * The IR list omits EQUIPLANO, which the other federal tax fields include.
		 */
		Campo valorIr = new Campo("ValorIr", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, NOTA_CONTROL, IPM, FIORILLI,
				SIGISS, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do IR");
		Campo valorCsll = new Campo("ValorCsll", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, NOTA_CONTROL, IPM,
				FIORILLI, SIGISS, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do CSLL");
		/**
		 * The ISS value list is narrower than the rate list below it: DSF, PRODAM, SIL_TECNOLOGIA,
		 * LONDRINA, NOTA_CONTROL, IPM and SIGISS appear for AliquotaISS but not here.
		 */
		Campo valorIss = new Campo("ValorIss", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, EQUIPLANO, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, FIORILLI, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI,
				SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do ISS");
		Campo valorIssRetido = new Campo("ValorIssRetido", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, ISSONLINE, LONDRINA, IPM, SIGISS, FGMAISS_OFFLINE, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB,
				TECSYSTEM, METROPOLIS, DEVEL }, "valor do ISS retido");
		Campo outrasRetencoes = new Campo("OutrasRetencoes", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, FIORILLI, AMTEC, SIM, SAATRI, SEMFAZONLINE,
				ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "outras retenções");
		Campo baseCalculo = new Campo("BaseCalculo", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, TECNOSPEED, ABRASF, EQUIPLANO, ABRASF_2, FGMAISS_OFFLINE, LONDRINA, IPM, SIGISS, ISSSIMPLES, TECSYSTEM, METROPOLIS,
				DEVEL }, "base de cálculo");
		Campo valorLiquidoNfse = new Campo("ValorLiquidoNfse", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, EQUIPLANO, ABRASF_2, TECSYSTEM, METROPOLIS, DEVEL }, "valor líquido da NFSe");
		Campo valorUnitarioServico = new Campo("ValorUnitarioServico", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, DSF, EQUIPLANO, SIL_TECNOLOGIA, ISSONLINE, NOTA_CONTROL, IPM, FGMAISS_OFFLINE },
				"valor unitário do serviço");
		/**
		 * Only two standards use the per-service ISS value, separate from ValorIss.
		 */
		Campo valorIssServico = new Campo("ValorIssServico", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, EQUIPLANO }, "valor do ISS do serviço");
		Campo descontoIncondicionado = new Campo("DescontoIncondicionado", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, ABRASF_2_2, ABRASF_2_1, IPM, FGMAISS_OFFLINE, ISSONLINE, AMTEC, SIM, SAATRI,
				SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "desconto incondicionado");
		Campo descontoCondicionado = new Campo("DescontoCondicionado", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, ABRASF_2_2, ABRASF_2_1, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE,
				ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "desconto condicional");
		Campo aliquotaISS = new Campo("AliquotaISS", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA,
				NOTA_CONTROL, IPM, FIORILLI, SIGISS, E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "alíquota do ISS");
		/**
		 * The PIS rate is used by just four standards, far fewer than the ISS rate.
		 */
		Campo aliquotaPIS = new Campo("AliquotaPIS", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, DSF, EQUIPLANO, FGMAISS_OFFLINE }, "alíquota do PIS");
	}
}
