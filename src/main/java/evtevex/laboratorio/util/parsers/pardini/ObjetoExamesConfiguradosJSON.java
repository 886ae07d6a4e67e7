/*
 * Jackson data object for a request that carries an identification, an array of configured exams
 * and an acceptance term.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.codec.binary.Base64;

class ObjetoExamesConfiguradosJSON
{

   private IdentificacaoJSON identificacao;
   private ExameConfiguradoJSON[] exames;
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
   public ExameConfiguradoJSON[] getExames()
   {
      return exames;
   }

   public void setExames(final ExameConfiguradoJSON[] exames)
   {
      this.exames = exames;
   }

   @JsonProperty("termoDeAceite")
   public String getTermoDeAceite()
   {
      // Jackson serializes through this getter, so the JSON carries the term Base64-encoded from
      // its default-charset bytes, while the field keeps the plain text. setTermoDeAceite must
      // have been given a non-null value first, or getBytes throws NullPointerException.
      final String criptografado = new Base64().encodeAsString(termoDeAceite.getBytes());
      return criptografado;
   }

   public void setTermoDeAceite(final String termoDeAceite)
   {
      this.termoDeAceite = termoDeAceite;
   }
   
   
}
