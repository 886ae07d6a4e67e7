/*
 * Maps an XML authorization reply for procedure requests onto a tree of static nested classes, and
 * turns a string into that tree. parseXml is the only entry point: it builds a JAXB context for
 * the root type, unmarshals the text and returns the root. From the root, callers walk down
 * through the header, the authorization service, the beneficiary and provider data, and the list
 * of authorized items with their refusal reasons. Each class binds its protected fields directly,
 * every element sits in one shared namespace, and all leaf values, dates and quantities included,
 * stay raw strings for callers to convert.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds only static members and nested types; the private constructor keeps it from being
 * instantiated.
 */
public class AutorizacaoProcedimentoParser {

	private AutorizacaoProcedimentoParser() {
	}

	/**
	 * Builds a new context on every call from the root class alone; JAXB reaches every nested type
	 * through the declared field types, so a new child type only needs to appear as a field. A
	 * null argument fails in the StringReader constructor with a NullPointerException. Malformed
	 * XML, or a root element other than autorizacaoProcedimentoWS in the expected namespace, makes
	 * unmarshal throw a JAXBException.
	 */
	public static AutorizacaoProcedimentoWS parseXml(String xmlString) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(AutorizacaoProcedimentoWS.class);
		// No schema is set on this unmarshaller, so required=true is never checked while reading:
		// a missing element just leaves its field null, and unknown elements are skipped.
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		StringReader reader = new StringReader(xmlString);
		// The cast holds because the only root element this context knows is the one declared on
		// AutorizacaoProcedimentoWS.
		return (AutorizacaoProcedimentoWS) unmarshaller.unmarshal(reader);
	}

	/**
	 * Root of the reply: header, authorization body and hash, in that document order. FIELD access
	 * means JAXB writes straight into the protected fields; there are no setters, so these getters
	 * only expose what was parsed.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "cabecalho",
        "autorizacaoProcedimento",
        "hash"
    })
    @XmlRootElement(name = "autorizacaoProcedimentoWS", namespace = "http://www.ans.gov.br/padroes/tiss/schemas")
    public static class AutorizacaoProcedimentoWS {

        // Required in the schema sense only; it is still null when the element is absent, so
        // callers should check it before walking into the header.
        @XmlElement(name = "cabecalho", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
		protected Cabecalho cabecalho;
        @XmlElement(name = "autorizacaoProcedimento", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
		protected AutorizacaoProcedimento autorizacaoProcedimento;
        // Kept as the text found in the document; nothing in this code computes or compares it.
        @XmlElement(name = "hash", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
		protected String hash;

		public Cabecalho getCabecalho() {
			return cabecalho;
		}

		public AutorizacaoProcedimento getAutorizacaoProcedimento() {
			return autorizacaoProcedimento;
		}

		public String getHash() {
			return hash;
		}

		// Header grouping transaction identification, sender, receiver and standard, in that
		// element order.
		@XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "Cabecalho", propOrder = {
            "identificacaoTransacao",
            "origem",
            "destino",
            "padrao"
        })
        public static class Cabecalho {

            @XmlElement(name = "identificacaoTransacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected IdentificacaoTransacao identificacaoTransacao;
            @XmlElement(name = "origem", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected Origem origem;
            @XmlElement(name = "destino", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected Destino destino;
            // Bound only to the element spelled "Padrao" with a capital P. XML names are
            // case-sensitive, so an element written "padrao" would not fill this field, and it
            // would stay null.
            @XmlElement(name = "Padrao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected String padrao;

			public IdentificacaoTransacao getIdentificacaoTransacao() {
				return identificacaoTransacao;
			}

			public Origem getOrigem() {
				return origem;
			}

			public Destino getDestino() {
				return destino;
			}

			public String getPadrao() {
				return padrao;
			}

			// Transaction identification. Type, sequence number, date and time are all unparsed
			// strings, so their formats are whatever the sender wrote, and sorting or comparing
			// them needs conversion by the caller.
			@XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "IdentificacaoTransacao", propOrder = {
                "tipoTransacao",
                "sequencialTransacao",
                "dataRegistroTransacao",
                "horaRegistroTransacao"
            })
            public static class IdentificacaoTransacao {

                @XmlElement(name = "tipoTransacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String tipoTransacao;
                @XmlElement(name = "sequencialTransacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String sequencialTransacao;
                @XmlElement(name = "dataRegistroTransacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String dataRegistroTransacao;
                @XmlElement(name = "horaRegistroTransacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String horaRegistroTransacao;

				public String getTipoTransacao() {
					return tipoTransacao;
				}

				public String getSequencialTransacao() {
					return sequencialTransacao;
				}

				public String getDataRegistroTransacao() {
					return dataRegistroTransacao;
				}

				public String getHoraRegistroTransacao() {
					return horaRegistroTransacao;
				}

			}

			@XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "Origem", propOrder = {
                "registroANS"
            })
            public static class Origem {

                @XmlElement(name = "registroANS", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String registroANS;

				public String getRegistroANS() {
					return registroANS;
				}

			}

			// Receiver block. The provider code sits one level deeper, so reaching it takes
			// getDestino().getIdentificacaoPrestador().getCodigoPrestadorNaOperadora(), and any
			// step can return null when its element was missing.
			@XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "Destino", propOrder = {
                "identificacaoPrestador"
            })
            public static class Destino {

                @XmlElement(name = "identificacaoPrestador", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected IdentificacaoPrestador identificacaoPrestador;

				public IdentificacaoPrestador getIdentificacaoPrestador() {
					return identificacaoPrestador;
				}

				@XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "IdentificacaoPrestador", propOrder = {
                    "codigoPrestadorNaOperadora"
                })
                public static class IdentificacaoPrestador {

                    @XmlElement(name = "codigoPrestadorNaOperadora", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String codigoPrestadorNaOperadora;

					public String getCodigoPrestadorNaOperadora() {
						return codigoPrestadorNaOperadora;
					}

				}

			}

		}

		// Wrapper holding a single autorizacaoServico element, which carries the whole
		// authorization result.
		@XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "AutorizacaoProcedimento", propOrder = {
            "autorizacaoServico"
        })
        public static class AutorizacaoProcedimento {

            @XmlElement(name = "autorizacaoServico", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected AutorizacaoServico autorizacaoServico;

			public AutorizacaoServico getAutorizacaoServico() {
				return autorizacaoServico;
			}

			// Body of the reply. Six of its seven children are marked required. Only
			// servicosAutorizados is optional, and its getter is the only one here that
			// substitutes a default.
			@XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "AutorizacaoServico", propOrder = {
                "dadosAutorizacao",
                "tipoEtapaAutorizacao",
                "dadosBeneficiario",
                "nomeBeneficiario",
                "prestadorAutorizado",
                "statusSolicitacao",
                "servicosAutorizados"
            })
            public static class AutorizacaoServico {

                @XmlElement(name = "dadosAutorizacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected DadosAutorizacao dadosAutorizacao;
                @XmlElement(name = "tipoEtapaAutorizacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String tipoEtapaAutorizacao;
                @XmlElement(name = "dadosBeneficiario", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected DadosBeneficiario dadosBeneficiario;
                @XmlElement(name = "nomeBeneficiario", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String nomeBeneficiario;
                @XmlElement(name = "prestadorAutorizado", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected PrestadorAutorizado prestadorAutorizado;
                @XmlElement(name = "statusSolicitacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String statusSolicitacao;
                // Optional element; when absent the field stays null until getServicosAutorizados
                // replaces it with an empty container.
                @XmlElement(name = "servicosAutorizados", namespace = "http://www.ans.gov.br/padroes/tiss/schemas")
				protected ServicosAutorizados servicosAutorizados;

				public DadosAutorizacao getDadosAutorizacao() {
					return dadosAutorizacao;
				}

				public String getTipoEtapaAutorizacao() {
					return tipoEtapaAutorizacao;
				}

				public DadosBeneficiario getDadosBeneficiario() {
					return dadosBeneficiario;
				}

				public String getNomeBeneficiario() {
					return nomeBeneficiario;
				}

				public PrestadorAutorizado getPrestadorAutorizado() {
					return prestadorAutorizado;
				}

				public String getStatusSolicitacao() {
					return statusSolicitacao;
				}

				// Lazily creates an empty container when the element was absent, so callers can
				// always iterate getServicosAutorizados().getServicoAutorizado() without a null
				// check. As a side effect, the first read changes the parsed object.
				public ServicosAutorizados getServicosAutorizados() {
					if (servicosAutorizados == null) {
						servicosAutorizados = new ServicosAutorizados();
					}
					return servicosAutorizados;
				}

				// Authorization data: both guide numbers, authorization date, password and its
				// validity date, all kept as raw strings.
				@XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "DadosAutorizacao", propOrder = {
                    "numeroGuiaPrestador",
                    "numeroGuiaOperadora",
                    "dataAutorizacao",
                    "senha",
                    "dataValidadeSenha"
                })
                public static class DadosAutorizacao {

                    @XmlElement(name = "numeroGuiaPrestador", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String numeroGuiaPrestador;
                    @XmlElement(name = "numeroGuiaOperadora", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String numeroGuiaOperadora;
                    @XmlElement(name = "dataAutorizacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String dataAutorizacao;
                    @XmlElement(name = "senha", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String senha;
                    @XmlElement(name = "dataValidadeSenha", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String dataValidadeSenha;

					public String getNumeroGuiaPrestador() {
						return numeroGuiaPrestador;
					}

					public String getNumeroGuiaOperadora() {
						return numeroGuiaOperadora;
					}

					public String getDataAutorizacao() {
						return dataAutorizacao;
					}

					public String getSenha() {
						return senha;
					}

					public String getDataValidadeSenha() {
						return dataValidadeSenha;
					}

				}

				// Fields are declared in a different order from propOrder. JAXB takes the element
				// sequence from propOrder, so reordering the fields changes nothing, while editing
				// propOrder does.
				@XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "DadosBeneficiario", propOrder = {
                    "numeroCarteira",
                    "atendimentoRN",
                    "nomePlano",
                    "validadeCarteira",
                    "viaCarteira",
                    "tipoIdent",
                    "identificadorBeneficiario"
                })
                public static class DadosBeneficiario {

                    @XmlElement(name = "numeroCarteira", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String numeroCarteira;
                    @XmlElement(name = "nomePlano", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String nomePlano;
                    @XmlElement(name = "validadeCarteira", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String validadeCarteira;
                    @XmlElement(name = "viaCarteira", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String viaCarteira;
                    @XmlElement(name = "atendimentoRN", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String atendimentoRN;
                    @XmlElement(name = "tipoIdent", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String tipoIdent;
                    @XmlElement(name = "identificadorBeneficiario", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String identificadorBeneficiario;

					public String getNumeroCarteira() {
						return numeroCarteira;
					}

					public String getNomePlano() {
						return nomePlano;
					}

					public String getValidadeCarteira() {
						return validadeCarteira;
					}

					public String getViaCarteira() {
						return viaCarteira;
					}

					public String getAtendimentoRN() {
						return atendimentoRN;
					}

					public String getTipoIdent() {
						return tipoIdent;
					}

					public String getIdentificadorBeneficiario() {
						return identificadorBeneficiario;
					}

				}

				// Authorized provider, made of a nested contractor block and one string value.
				@XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "PrestadorAutorizado", propOrder = {
                    "dadosContratado",
                    "cnesContratado"
                })
                public static class PrestadorAutorizado {

                    @XmlElement(name = "dadosContratado", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected DadosContratado dadosContratado;
                    @XmlElement(name = "cnesContratado", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String cnesContratado;

					public DadosContratado getDadosContratado() {
						return dadosContratado;
					}

					public String getCnesContratado() {
						return cnesContratado;
					}

					// Same shape as IdentificacaoPrestador under Destino, but a separate type, so
					// the two provider codes are read from different places in the reply and may
					// differ.
					@XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "DadosContratado", propOrder = {
                        "codigoPrestadorNaOperadora"
                    })
                    public static class DadosContratado {

                        @XmlElement(name = "codigoPrestadorNaOperadora", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
						protected String codigoPrestadorNaOperadora;

						public String getCodigoPrestadorNaOperadora() {
							return codigoPrestadorNaOperadora;
						}

					}

				}

				// Container for the repeated servicoAutorizado elements.
				@XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "ServicosAutorizados", propOrder = {
                    "servicoAutorizado"
                })
                public static class ServicosAutorizados {

                    // Each servicoAutorizado element becomes one list entry in document order;
                    // JAXB adds to this list as it reads.
                    @XmlElement(name = "servicoAutorizado", namespace = "http://www.ans.gov.br/padroes/tiss/schemas")
					protected List<ServicoAutorizado> servicoAutorizado;

					// Returns the live list, creating an empty one when no item was present, so a
					// reply without items gives size 0 rather than null. Adding to or removing
					// from the returned list changes the parsed object.
					public List<ServicoAutorizado> getServicoAutorizado() {
						if (servicoAutorizado == null) {
							servicoAutorizado = new ArrayList<ServicoAutorizado>();
						}
						return servicoAutorizado;
					}

				}

			}

		}

		// One authorized item. It is declared at the root level rather than inside
		// ServicosAutorizados, and is still referenced there by simple name because both are
		// nested in the same outer class.
		@XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "ServicoAutorizado", propOrder = {
            "sequencialItem",
            "procedimento",
            "quantidadeSolicitada",
            "quantidadeAutorizada",
            "motivosNegativa",
            "observacao"
        })
        public static class ServicoAutorizado {

            @XmlElement(name = "sequencialItem", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected String sequencialItem;
            @XmlElement(name = "procedimento", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected Procedimento procedimento;
            // Requested and authorized quantities are strings. Spotting a partial authorization,
            // say "2" requested and "1" authorized, needs the caller to parse both, since string
            // comparison would order "10" before "2".
            @XmlElement(name = "quantidadeSolicitada", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected String quantidadeSolicitada;
            @XmlElement(name = "quantidadeAutorizada", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected String quantidadeAutorizada;
            // Optional, and unlike servicosAutorizados its getter creates no default, so
            // getMotivosNegativa() returns null for an item with no refusal reasons.
            @XmlElement(name = "motivosNegativa", namespace = "http://www.ans.gov.br/padroes/tiss/schemas")
			protected MotivosNegativa motivosNegativa;
            @XmlElement(name = "observacao", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
			protected String observacao;

			public String getSequencialItem() {
				return sequencialItem;
			}

			public Procedimento getProcedimento() {
				return procedimento;
			}

			public String getQuantidadeSolicitada() {
				return quantidadeSolicitada;
			}

			public String getQuantidadeAutorizada() {
				return quantidadeAutorizada;
			}

			public MotivosNegativa getMotivosNegativa() {
				return motivosNegativa;
			}

			public String getObservacao() {
				return observacao;
			}

			// Procedure identity: table code, procedure code and description, read as the sender
			// wrote them.
			@XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "Procedimento", propOrder = {
                "codigoTabela",
                "codigoProcedimento",
                "descricaoProcedimento"
            })
            public static class Procedimento {

                @XmlElement(name = "codigoTabela", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String codigoTabela;
                @XmlElement(name = "codigoProcedimento", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String codigoProcedimento;
                @XmlElement(name = "descricaoProcedimento", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
				protected String descricaoProcedimento;

				public String getCodigoTabela() {
					return codigoTabela;
				}

				public String getCodigoProcedimento() {
					return codigoProcedimento;
				}

				public String getDescricaoProcedimento() {
					return descricaoProcedimento;
				}

			}

			// Wrapper around the repeated motivoNegativa elements of one item.
			@XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "MotivosNegativa", propOrder = {
                "motivoNegativa"
            })
            public static class MotivosNegativa {

                @XmlElement(name = "motivoNegativa", namespace = "http://www.ans.gov.br/padroes/tiss/schemas")
				protected List<MotivoNegativa> motivoNegativa;

				// Same lazy-list pattern as getServicoAutorizado: a live list, empty when the
				// wrapper held no reasons, and never null once this method is called.
				public List<MotivoNegativa> getMotivoNegativa() {
					if (motivoNegativa == null) {
						motivoNegativa = new ArrayList<MotivoNegativa>();
					}
					return motivoNegativa;
				}

				// One refusal reason as a code and description pair, both raw strings.
				@XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "MotivoNegativa", propOrder = {
                    "codigoGlosa",
                    "descricaoGlosa"
                })
                public static class MotivoNegativa {

                    @XmlElement(name = "codigoGlosa", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String codigoGlosa;
                    @XmlElement(name = "descricaoGlosa", namespace = "http://www.ans.gov.br/padroes/tiss/schemas", required = true)
					protected String descricaoGlosa;

					public String getCodigoGlosa() {
						return codigoGlosa;
					}

					public String getDescricaoGlosa() {
						return descricaoGlosa;
					}

				}

			}

		}

	}

}
