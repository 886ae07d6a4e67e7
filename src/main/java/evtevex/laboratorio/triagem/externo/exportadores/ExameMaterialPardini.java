/*
 * Key that pairs an exam code with a material code. Null arguments become empty strings, so equals
 * and hashCode use both fields with no null checks.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

class ExameMaterialPardini {

    final String exame;
    final String material;

    ExameMaterialPardini(String exame, String material) {
        this.exame = (exame != null) ? exame : "";
        this.material = (material != null) ? material : "";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExameMaterialPardini) {
            ExameMaterialPardini exa = (ExameMaterialPardini) o;
            return exame.equals(exa.exame) && material.equals(exa.material);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Swapped exam and material values produce the same hash; equals still tells them apart.
        return exame.hashCode() + material.hashCode();
    }
}
