/*
 * Jackson data object for a request with an identification, an array of ExameJSON and an
 * acceptance term. It has the same shape as ObjetoExamesConfiguradosJSON but uses a different exam
 * type.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.codec.binary.Base64;

class ObjetoJSON
{
   private IdentificacaoJSON identificacao;
   private ExameJSON[] exames;
   private String termoDeAceite;
   
   
   @JsonProperty("identificacao")
   public IdentificacaoJSON getIdentificacao()
   {
      return identificacao;
   }

   public void setIdentificacao(final IdentificacaoJSON identificacao)
   {
      this.identificacao = identificacao;
   }

   @JsonProperty("exames")
   public ExameJSON[] getExames()
   {
      return exames;
   }

   public void setExames(final ExameJSON[] exames)
   {
      this.exames = exames;
   }

   @JsonProperty("termoDeAceite")
   public String getTermoDeAceite()
   {
      // The serialized JSON holds the Base64 text of the term's default-charset bytes, while the
      // field stays plain. A null term makes this getter throw NullPointerException.
      final String criptografado = new Base64().encodeAsString(termoDeAceite.getBytes());
      return criptografado;
   }

   public void setTermoDeAceite(final String termoDeAceite)
   {
      this.termoDeAceite = termoDeAceite;
   }
}
