struct Material {
    vec3 albedo;
    float emission;
};

Material getMaterial(int id) {
    return Material(vec3(float(id & 15) / 15.0), id == 10 ? 1.0 : 0.0);
}
