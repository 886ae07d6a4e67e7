package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import static evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao.*;
import static evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.TipoDado.*;

import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.TipoDocumentoTomador;

public class IntegracaoTecnospeed {

    /**
     * Fields of the service customer (tomador) group; each field lists the
     * municipal standards that accept it.
     */
    class GrupoTomadorServico extends Grupo {

        Campo inscricaoMunicipalTomador = new Campo("InscricaoMunicipalTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, PRODAM, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, LONDRINA, FIORILLI, SIGISS, FGMAISS_OFFLINE, E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE,
            ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "inscrição municipal do tomador", false);

        Campo inscricaoEstadualTomador = new Campo("InscricaoEstadualTomador", TEXTO, new Padrao[]{
            TECNOSPEED, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, LONDRINA, IPM, SIGISS, FGMAISS_OFFLINE
        },
                "inscrição estadual do tomador", false);

        /**
         * Only TECNOSPEED and DSF accept a foreign document. EQUIPLANO instead uses the document
         * type, description and foreign city fields further down.
         */
        Campo docTomadorEstrangeiro = new Campo("DocTomadorEstrangeiro", TEXTO, new Padrao[]{
            TECNOSPEED, DSF,},
                "documento do tomador estrangeiro", false);

        Campo tipoLogradouroTomador = new Campo("TipoLogradouroTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, PRODAM, ISSONLINE, E_GOVERNE, ISSWEB
        },
                "tipo de logradouro do tomador", false);

        /**
         * This field and the number, city-code, city-name and UF fields pass no trailing flag, so
         * they get whatever the four-argument Campo constructor sets.
         */
        Campo enderecoTomador = new Campo("EnderecoTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "endereço do tomador");

        Campo numeroTomador = new Campo("NumeroTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "número do tomador");

        /**
         * This list matches the address list except for ABRASF, so ABRASF takes street and number
         * but no complement.
         */
        Campo complementoTomador = new Campo("ComplementoTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "complemento do tomador", false);

        Campo tipoBairroTomador = new Campo("TipoBairroTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF,},
                "tipo de bairro do tomador", false);

        Campo bairroTomador = new Campo("BairroTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "bairro do tomasdor", false);

        /**
         * Unlike the name field below, this list leaves out SIL_TECNOLOGIA and FGMAISS_OFFLINE, so
         * those two standards carry the city only by name; keep both lists in step when adding a
         * standard.
         */
        Campo codigoCidadeTomador = new Campo("CodigoCidadeTomador", INTEIRO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "código da cidade do tomador");

        /**
         * This is the only city field for SIL_TECNOLOGIA and FGMAISS_OFFLINE, which are absent
         * from the code list above.
         */
        Campo descricaoCidadeTomador = new Campo("DescricaoCidadeTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, SIL_TECNOLOGIA, FGMAISS_OFFLINE
        },
                "nome da cidade do tomador");

        /**
         * DSF, ISSONLINE, LONDRINA and SIGISS take the city code but are left out here, so they
         * receive no UF.
         */
        Campo ufTomador = new Campo("UfTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, IPM, FIORILLI, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "UF do tomador");

        /**
         * This is the only field in the group that passes true, and the only one typed CEP rather
         * than TEXTO or INTEIRO.
         */
        Campo cepTomador = new Campo("CepTomador", CEP, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "CEP do tomador", true);

        /**
         * The DDD is typed INTEIRO while the phone number below is TEXTO, so the two are held as
         * different kinds of value.
         */
        Campo dddTomador = new Campo("DDDTomador", INTEIRO, new Padrao[]{
            TECNOSPEED, TECNOSPEED, DSF, IPM, E_GOVERNE, ISSWEB
        },
                "DDD do tomador", false);

        Campo telefoneTomador = new Campo("TelefoneTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "telefone do tomador", false);

        Campo tipoTelefoneTomador = new Campo("TipoTelefoneTomador", INTEIRO, new Padrao[]{
            TECNOSPEED, ISSWEB
        },
                "tipo de telefone do tomador", false);

        Campo emailTomador = new Campo("EmailTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "e-mail do tomador", false);

        /**
         * Here the last argument is the set of TipoDocumentoTomador constants rather than a flag,
         * so adding a document type to that enum changes what this field takes.
         */
        Campo tipoDocumentoTomador = new Campo("TipoDocumentoTomador", TEXTO, new Padrao[]{
            TECNOSPEED, EQUIPLANO
        },
                "tipo do documento do tomador", TipoDocumentoTomador.values());

        Campo descricaoDocumentoTomador = new Campo("DescricaoDocumentoTomador", TEXTO, new Padrao[]{
            TECNOSPEED, EQUIPLANO, SIGISS
        },
                "descrição do documento do tomador", false);

        Campo cidadeEstrangeiraTomador = new Campo("CidadeEstrangeiraTomador", TEXTO, new Padrao[]{
            TECNOSPEED, EQUIPLANO
        },
                "cidade estrangeira do tomador", false);

        /**
         * ABRASF, DSF and PRODAM take the address fields but are not listed for the country.
         */
        Campo paisTomador = new Campo("PaisTomador", TEXTO, new Padrao[]{
            TECNOSPEED, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS,
            E_GOVERNE, SIM, SAATRI, SEMFAZONLINE
        },
                "país do tomador", false);

    }
}
